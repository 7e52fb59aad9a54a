/*
 * Decides how strongly a Torn Flats territory covers a world column and returns a weight from 0 to
 * 1. The weight depends only on the world seed, the settings and the coordinates. The world is
 * split into square cells of settings.cellSize(). Each cell rolls whether it holds one territory,
 * then picks a jittered center, a diameter, an oval shape and a rotation, all from salted hashes
 * of the seed and cell indices. sampleWeight checks the point's cell and its eight neighbours and
 * keeps the strongest territory, so overlapping territories merge by maximum instead of adding.
 */
package net.pridevan.barren.worldgen.biome;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Deterministically samples Torn Flats territory influence from stable world coordinates.
 */
public final class TornFlatsTerritoryField {
	private final long worldSeed;
	private final BarrenWorldgenConfig.TerritorySettings settings;

	public TornFlatsTerritoryField(long worldSeed) {
		// Uses the default configuration's Torn Flats territory settings.
		this(worldSeed, BarrenConfigDefaults.create().biomes().tornFlats().territory());
	}

	public TornFlatsTerritoryField(long worldSeed, BarrenWorldgenConfig.TerritorySettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("Torn Flats territory settings cannot be null.");
		}

		this.worldSeed = worldSeed;
		this.settings = settings;
	}

	/**
	 * Samples deterministic Torn Flats territory influence from 0.0 to 1.0.
	 */
	public double sampleWeight(int x, int z) {
		// floorDiv keeps negative coordinates in the right cell: with cellSize 256, x = -1 lands
		// in cell -1, not 0.
		int cellX = Math.floorDiv(x, settings.cellSize());
		int cellZ = Math.floorDiv(z, settings.cellSize());
		double strongestWeight = 0.0D;

		for (int offsetX = -1; offsetX <= 1; offsetX++) {
			for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
				double weight = sampleTerritory(cellX + offsetX, cellZ + offsetZ, x, z);
				strongestWeight = Math.max(strongestWeight, weight);
			}
		}

		return strongestWeight;
	}

	private double sampleTerritory(int cellX, int cellZ, int worldX, int worldZ) {
		// Each salt gives an independent value for the same cell, so the existence roll, jitter,
		// size, oval and angle don't correlate. A cell holds a territory only when this roll is
		// below spawnChance.
		double existence = randomValue01(cellX, cellZ, 1_000L);

		if (existence >= settings.spawnChance()) {
			return 0.0D;
		}

		double centerOffsetX = signedRandomValue(cellX, cellZ, 2_000L) * settings.centerJitter();
		double centerOffsetZ = signedRandomValue(cellX, cellZ, 2_100L) * settings.centerJitter();
		double centerX = ((double) cellX * settings.cellSize()) + settings.cellSize() * 0.5D + centerOffsetX;
		double centerZ = ((double) cellZ * settings.cellSize()) + settings.cellSize() * 0.5D + centerOffsetZ;

		double sizeValue = randomValue01(cellX, cellZ, 3_000L);
		double diameter = lerp(settings.minimumDiameter(), settings.maximumDiameter(), sizeValue);
		double radius = diameter * 0.5D;

		double ovalValue = randomValue01(cellX, cellZ, 3_100L);
		// The second axis is 72% to 92% of the radius, which turns the circle into an ellipse; the
		// angle then rotates it.
		double shortAxisScale = lerp(0.72D, 0.92D, ovalValue);
		double angle = randomValue01(cellX, cellZ, 3_200L) * Math.PI * 2.0D;

		double deltaX = worldX - centerX;
		double deltaZ = worldZ - centerZ;
		double cosine = Math.cos(angle);
		double sine = Math.sin(angle);
		double rotatedX = (deltaX * cosine) + (deltaZ * sine);
		double rotatedZ = (-deltaX * sine) + (deltaZ * cosine);
		double normalizedX = rotatedX / radius;
		double normalizedZ = rotatedZ / (radius * shortAxisScale);
		double normalizedDistance = Math.sqrt((normalizedX * normalizedX) + (normalizedZ * normalizedZ));
		// Scaling back by radius turns the elliptical distance into coordinate units, so distance
		// < radius exactly when the point is inside the rotated ellipse.
		double distance = normalizedDistance * radius;

		if (distance >= radius) {
			return 0.0D;
		}

		// Weight stays 1 up to blendStart and eases to 0 at the edge. Radius 100 and blend width
		// 20 give blendStart 80, and distance 90 yields 1 - 0.5 = 0.5. A zero blend width makes
		// blendStart equal the radius, giving a hard edge with weight 1 inside.
		double blendStart = Math.max(0.0D, radius - settings.boundaryBlendWidth());
		return 1.0D - smoothStep(blendStart, radius, distance);
	}

	public BarrenWorldgenConfig.TerritorySettings settings() {
		return settings;
	}

	private double randomValue01(int cellX, int cellZ, long salt) {
		long value = worldSeed;
		value ^= cellX * 341_873_128_712L;
		value ^= cellZ * 132_897_987_541L;
		value ^= salt * 42_317_861L;
		value = mix(value);
		// Keeps the low 53 bits and divides by 2^53, giving a double in [0, 1).
		return (value & ((1L << 53) - 1L)) / (double) (1L << 53);
	}

	private double signedRandomValue(int cellX, int cellZ, long salt) {
		return (randomValue01(cellX, cellZ, salt) * 2.0D) - 1.0D;
	}

	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}

	private static double smoothStep(double minimum, double maximum, double value) {
		// Equal bounds would divide by zero, so the step becomes a hard threshold instead.
		if (minimum == maximum) {
			return value < minimum ? 0.0D : 1.0D;
		}

		double normalized = clamp((value - minimum) / (maximum - minimum), 0.0D, 1.0D);
		return normalized * normalized * (3.0D - (2.0D * normalized));
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	private static long mix(long value) {
		value ^= value >>> 30;
		value *= -4_658_895_280_553_007_687L;
		value ^= value >>> 27;
		value *= -7_723_592_293_110_705_685L;
		value ^= value >>> 31;
		return value;
	}
}

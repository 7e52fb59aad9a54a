package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Samples the height field for the Rocky Barrens biome.
 *
 * <p>The terrain is built from a broad base height plus an outcrop field.
 * Broad height noise only moves the outcrops slightly up or down, while the
 * outcrop field drives most of the relief.
 *
 * <p>Sample positions are first warped by a distortion field and then by
 * large and small erosion fields before any height noise is evaluated.
 */
public final class RockyBarrensField {
	/**
	 * Every noise layer hashes this seed, so one seed and one set of settings always give the same
	 * heights.
	 */
	private final long worldSeed;
	private final BarrenWorldgenConfig.RockyBarrensSettings settings;
	private final BarrenWorldgenConfig.ErosionSettings erosionSettings;

	/**
	 * Creates a rocky-barrens field with default settings.
	 */
	public RockyBarrensField(long worldSeed) {
		this(worldSeed, BarrenConfigDefaults.create().biomes().rockyBarrens());
	}

	/**
	 * Creates a rocky-barrens field with explicit settings.
	 */
	public RockyBarrensField(long worldSeed, BarrenWorldgenConfig.RockyBarrensSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("Rocky-barrens settings cannot be null.");
		}
		// Erosion is checked here so sampleHeight can read it with no null checks.
		if (settings.erosion() == null) {
			throw new IllegalArgumentException("Rocky-barrens erosion settings cannot be null.");
		}

		this.worldSeed = worldSeed;
		this.settings = settings;
		this.erosionSettings = settings.erosion();
	}

	/**
	 * Samples terrain height at the given world-space column coordinate.
	 */
	public double sampleHeight(int x, int z) {
		// Step 1: warp the base field.
		double warpX = valueNoise(x, z, settings.distortionScale(), 4000L) * settings.distortionStrength();
		double warpZ = valueNoise(x, z, settings.distortionScale(), 4100L) * settings.distortionStrength();
		// Salts 4000 to 5300 match the other desert fields. For the same seed and equal distortion
		// and erosion settings, a column is warped the same way in each of those biomes.
		double distortedX = x + warpX;
		double distortedZ = z + warpZ;

		// Step 2: apply large and small erosion to the warped position.
		double largeErodeX = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5000L)
				* erosionSettings.largeStrength();
		double largeErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5100L)
				* erosionSettings.largeStrength();
		double smallErodeX = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5200L)
				* erosionSettings.smallStrength();
		double smallErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5300L)
				* erosionSettings.smallStrength();
		// Erosion is sampled at the distorted position, not the raw column, so both warps add up.
		// Changing the order or a salt moves all terrain for an existing seed.
		double erodedX = distortedX + largeErodeX + smallErodeX;
		double erodedZ = distortedZ + largeErodeZ + smallErodeZ;

		// Step 3: broad base height between the configured minimum and maximum.
		double broadNoise = valueNoise(erodedX, erodedZ, settings.broadScale(), 1000L);
		// Noise at or below -0.75 gives the minimum height, and at or above 0.75 the maximum.
		// Noise of 0 lands midway.
		double broadFactor = smoothStep(-0.75, 0.75, broadNoise);
		double broadHeight = lerp(
				settings.broadMinimumHeight(),
				settings.broadMaximumHeight(),
				broadFactor
		);

		// Step 4: raw outcrop relief. The shaped value is never negative, so
		// outcrops only rise above the broad base.
		double rawOutcrops = valueNoise(erodedX, erodedZ, settings.outcropScale(), 2000L);
		double outcropMask = smoothStep(
				settings.outcropStart(),
				settings.outcropFull(),
				rawOutcrops
		);
		double outcropStrength = shapeOutcrop(outcropMask);

		// Smooth, always-positive local height scale for the outcrops.
		double localHeightNoise = valueNoise(
				erodedX,
				erodedZ,
				settings.heightVariationScale(),
				2100L
		);
		// Maps the noise range [-1, 1) onto [0, 1), so the scale stays between the configured
		// minimum and maximum.
		double heightVariationFactor = localHeightNoise * 0.5 + 0.5;
		double localHeightScale = lerp(
				settings.heightVariationMinimum(),
				settings.heightVariationMaximum(),
				heightVariationFactor
		);
		double outcropHeight = outcropStrength * settings.outcropHeight() * localHeightScale;

		// Step 5: surface roughness, strongest on the outcrops and reduced to a
		// quarter away from them.
		double detailNoise = valueNoise(erodedX, erodedZ, settings.detailScale(), 3000L);
		double detailMultiplier = lerp(0.25, 1.0, outcropMask);
		double detailHeight = detailNoise * settings.detailAmplitude() * detailMultiplier;

		return broadHeight + outcropHeight + detailHeight;
	}

	/**
	 * Returns the biome settings sampled by this generator.
	 */
	public BarrenWorldgenConfig.RockyBarrensSettings settings() {
		return settings;
	}

	/**
	 * The mask is already in [0, 1], so pow never sees a negative base. For example, mask 0.5
	 * gives s 0.5, pow about 0.566 and a result near 0.73. Any s of about 0.83 or more reaches
	 * 1.0, and a mask of 0 stays 0.
	 */
	private static double shapeOutcrop(double mask) {
		// Smooth the mask again, strengthen it slightly, then saturate it before
		// reaching full strength.
		double s = mask * mask * (3.0 - 2.0 * mask);
		double plateauShaped = Math.pow(s, 0.82);
		return smoothStep(0.0, 0.86, plateauShaped);
	}

	/**
	 * Blends four lattice values in [-1, 1), so the result stays in [-1, 1). Scale is a divisor:
	 * zero makes the coordinates infinite or NaN.
	 */
	private double valueNoise(double x, double z, double scale, long salt) {
		double scaledX = x / scale;
		double scaledZ = z / scale;
		// Floor rather than a cast, so -0.5 falls in cell -1 and localX stays in [0, 1).
		int x0 = floorToInt(scaledX);
		int z0 = floorToInt(scaledZ);
		double localX = scaledX - x0;
		double localZ = scaledZ - z0;

		// The quintic fade has zero slope and curvature at cell edges, so lattice lines do not
		// show as creases.
		double u = smootherStep(localX);
		double v = smootherStep(localZ);
		double v00 = randomValue(x0, z0, salt);
		double v10 = randomValue(x0 + 1, z0, salt);
		double v01 = randomValue(x0, z0 + 1, salt);
		double v11 = randomValue(x0 + 1, z0 + 1, salt);
		double bottom = lerp(v00, v10, u);
		double top = lerp(v01, v11, u);
		return lerp(bottom, top, v);
	}

	private double randomValue(int x, int z, long salt) {
		long hash = worldSeed;
		hash ^= x * 341873128712L;
		hash ^= z * 132897987541L;
		hash ^= salt * 42317861L;
		hash = mix(hash);
		// Keeps the low 53 bits and divides by 2^53, giving [0, 1) exactly in a double. The next
		// line maps that to [-1, 1).
		double ratio = (hash & 0x1fffffffffffffL) / 9007199254740992.0;
		return ratio * 2.0 - 1.0;
	}

	private static int floorToInt(double value) {
		return (int) Math.floor(value);
	}

	private static double lerp(double start, double end, double amount) {
		return start + (end - start) * amount;
	}

	private static double smoothStep(double start, double end, double value) {
		// Equal bounds become a hard step instead of a division by zero.
		if (start == end) {
			return value < start ? 0.0 : 1.0;
		}

		double t = clamp((value - start) / (end - start), 0.0, 1.0);
		return t * t * (3.0 - 2.0 * t);
	}

	private static double smootherStep(double value) {
		double t = clamp(value, 0.0, 1.0);
		return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Spreads every input bit over the output, so neighbouring cells get unrelated values.
	 */
	private static long mix(long value) {
		value ^= value >>> 30;
		value *= 0xbf58476d1ce4e5b9L;
		value ^= value >>> 27;
		value *= 0x94d049bb133111ebL;
		value ^= value >>> 31;
		return value;
	}
}

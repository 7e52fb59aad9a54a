/*
 * Computes a height offset for the ground between dunes as the sum of three layers: broad and
 * rough noise, hollow swales, and sine ripples that run across the dunes. Noise is read in a frame
 * rotated to the configured dune direction, with the same across and along formulas as the dune
 * ridges, and stretched along that direction so features line up with the dunes. Every value comes
 * from hashing the world seed, the grid cell and a per-layer salt.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class InterduneField {
	private final long worldSeed;
	private final BarrenWorldgenConfig.InterduneSettings settings;
	private final double cosDirection;
	private final double sinDirection;

	public InterduneField(long worldSeed) {
		this(
				worldSeed,
				BarrenConfigDefaults.create().biomes().duneFields()
		);
	}

	public InterduneField(long worldSeed, BarrenWorldgenConfig.DuneSettings duneSettings) {
		if (duneSettings == null) {
			throw new IllegalArgumentException("Dune settings must not be null.");
		}

		if (duneSettings.interdune() == null) {
			throw new IllegalArgumentException(
					"Interdune settings must not be null."
			);
		}

		this.worldSeed = worldSeed;
		this.settings = duneSettings.interdune();

		double directionRadians = Math.toRadians(duneSettings.directionDegrees());

		this.cosDirection = Math.cos(directionRadians);
		this.sinDirection = Math.sin(directionRadians);
	}

	/**
	 * The broad and ripple terms swing around zero within their amplitudes, while the swale term
	 * only lowers the ground, by up to swaleDepth.
	 */
	public double sampleHeight(int x, int z) {
		double broadVariation = sampleBroadVariation(x, z);
		double swaleVariation = sampleSwaleVariation(x, z);
		double rippleVariation = sampleRippleVariation(x, z);

		return broadVariation + swaleVariation + rippleVariation;
	}

	private double sampleBroadVariation(int x, int z) {
		double broadNoise = directionalNoise(
				x,
				z,
				settings.broadAcrossScale(),
				settings.broadAlongScale(),
				1_000L
		);

		double roughNoise = directionalNoise(
				x,
				z,
				settings.roughAcrossScale(),
				settings.roughAlongScale(),
				1_100L
		);

		return broadNoise * settings.broadAmplitude()
				+ roughNoise * settings.roughAmplitude();
	}

	private double sampleSwaleVariation(int x, int z) {
		// The warp moves only the primary swale noise; the edge noise reads the unwarped position,
		// so the two patterns are offset from each other.
		double warpX = valueNoise(
				x,
				z,
				settings.edgeWarpScale(),
				2_050L
		) * settings.edgeWarpStrength();

		double warpZ = valueNoise(
				x,
				z,
				settings.edgeWarpScale(),
				2_060L
		) * settings.edgeWarpStrength();

		double warpedX = x + warpX;
		double warpedZ = z + warpZ;

		double primaryNoise = directionalNoise(
				warpedX,
				warpedZ,
				settings.swaleAcrossScale(),
				settings.swaleAlongScale(),
				2_000L
		);

		double edgeNoise = directionalNoise(
				x,
				z,
				settings.edgeNoiseAcrossScale(),
				settings.edgeNoiseAlongScale(),
				2_100L
		);

		double combinedNoise = primaryNoise
				+ edgeNoise * settings.edgeNoiseStrength();

		// Swales form only where the combined noise is sufficiently negative.
		double swaleMask = smoothStep(
				0.08,
				0.70,
				-combinedNoise
		);

		return -swaleMask * settings.swaleDepth();
	}

	private double sampleRippleVariation(int x, int z) {
		// The ripple repeats every rippleScale units across the dunes and is constant along them,
		// while the phase warp of up to 1.7 radians either way bends the ripple lines over a
		// 170-unit noise.
		double acrossDunes = x * cosDirection + z * sinDirection;

		double phaseWarp = valueNoise(
				x,
				z,
				170.0,
				3_000L
		) * 1.7;

		double ripple = Math.sin(
				acrossDunes
						/ settings.rippleScale()
						* Math.PI
						* 2.0
						+ phaseWarp
		);

		return ripple * settings.rippleAmplitude();
	}

	// Value noise stretched along the dune direction by alongScale / acrossScale.
	private double directionalNoise(
			double x,
			double z,
			double acrossScale,
			double alongScale,
			long salt
	) {
		double acrossDunes = x * cosDirection + z * sinDirection;

		double alongDunes = -x * sinDirection + z * cosDirection;

		// Scaling the along coordinate by acrossScale / alongScale makes one noise cell span
		// acrossScale across and alongScale along; with across 40 and along 200, an along distance
		// of 200 maps to 40, exactly one cell.
		double adjustedAlong = alongDunes * acrossScale / alongScale;

		return valueNoise(
				acrossDunes,
				adjustedAlong,
				acrossScale,
				salt
		);
	}

	/**
	 * Bilinear value noise with a quintic fade; the corner values lie in [-1, 1) and the weights
	 * are never negative, so the result stays in that range.
	 */
	private double valueNoise(double x, double z, double scale, long salt) {
		double scaledX = x / scale;
		double scaledZ = z / scale;

		int cellX = floorToInt(scaledX);
		int cellZ = floorToInt(scaledZ);

		double localX = scaledX - cellX;
		double localZ = scaledZ - cellZ;

		double smoothX = smootherStep(localX);
		double smoothZ = smootherStep(localZ);

		double bottomLeft = randomValue(cellX, cellZ, salt);
		double bottomRight = randomValue(cellX + 1, cellZ, salt);
		double topLeft = randomValue(cellX, cellZ + 1, salt);
		double topRight = randomValue(cellX + 1, cellZ + 1, salt);

		double bottom = lerp(bottomLeft, bottomRight, smoothX);
		double top = lerp(topLeft, topRight, smoothX);

		return lerp(bottom, top, smoothZ);
	}

	// Deterministic value in [-1, 1) for a grid cell.
	private double randomValue(int x, int z, long salt) {
		long value = worldSeed;

		value ^= x * 0x4f9939f508L;
		value ^= z * 132897987541L;
		value ^= salt * 42317861L;

		value = mix(value);

		// The low 53 bits fill a double's mantissa exactly, giving a value in [0, 1) before it is
		// stretched to [-1, 1).
		double normalized = (value & ((1L << 53) - 1L))
				/ (double) (1L << 53);

		return normalized * 2.0 - 1.0;
	}

	public BarrenWorldgenConfig.InterduneSettings settings() {
		return settings;
	}

	private static int floorToInt(double value) {
		return (int) Math.floor(value);
	}

	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}

	private static double smootherStep(double value) {
		double clamped = clamp(value, 0.0, 1.0);

		return clamped
				* clamped
				* clamped
				* (clamped * (clamped * 6.0 - 15.0) + 10.0);
	}

	/**
	 * Equal bounds act as a hard threshold at minimum, so the division below never sees a zero
	 * span.
	 */
	private static double smoothStep(
			double minimum,
			double maximum,
			double value
	) {
		if (minimum == maximum) {
			return value < minimum ? 0.0 : 1.0;
		}

		double normalized = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);
		return normalized * normalized * (3.0 - 2.0 * normalized);
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	// SplitMix64 finalizer.
	private static long mix(long value) {
		value ^= value >>> 30;
		value *= 0xbf58476d1ce4e5b9L;
		value ^= value >>> 27;
		value *= 0x94d049bb133111ebL;
		value ^= value >>> 31;
		return value;
	}
}

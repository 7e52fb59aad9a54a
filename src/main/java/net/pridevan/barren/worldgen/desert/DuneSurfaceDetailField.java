/*
 * Produces a small height offset for dune surfaces as the sum of three layers of 2D value noise at
 * broad, medium and fine scales. The position is first displaced by two low-frequency warp noises.
 * The broad and medium layers read the warped coordinates, with the medium layer on rotated axes,
 * while the fine layer reads a differently rotated copy of the unwarped position. Every noise
 * value is a hash of the world seed, the grid cell and a per-layer salt, so the same inputs always
 * give the same height.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DuneSurfaceDetailField {
	private final long worldSeed;
	private final BarrenWorldgenConfig.DuneSurfaceDetailSettings settings;
	public DuneSurfaceDetailField(long worldSeed) {
		this(
				worldSeed,
				BarrenConfigDefaults.create()
						.biomes()
						.duneFields()
						.surfaceDetail()
		);
	}
	public DuneSurfaceDetailField(
			long worldSeed,
			BarrenWorldgenConfig.DuneSurfaceDetailSettings settings
	) {
		if (settings == null) {
			throw new IllegalArgumentException(
					"Dune surface-detail settings must not be null."
			);
		}
		this.worldSeed = worldSeed;
		this.settings = settings;
	}
	/**
	 * Each layer stays within plus or minus its amplitude, so the total stays within the sum of
	 * the three amplitudes.
	 */
	public double sampleHeight(int x, int z) {
		// The two warp offsets use separate salts, so x and z are displaced independently.
		double warpX = valueNoise(
				x,
				z,
				settings.warpScale(),
				4_000L
		) * settings.warpStrength();

		double warpZ = valueNoise(
				x,
				z,
				settings.warpScale(),
				4_100L
		) * settings.warpStrength();

		double warpedX = x + warpX;
		double warpedZ = z + warpZ;

		double broadDetail = valueNoise(
				warpedX,
				warpedZ,
				settings.broadScale(),
				1_000L
		) * settings.broadAmplitude();

		// Medium and fine layers are sampled on rotated axes to avoid grid-aligned artifacts.
		double mediumX = warpedX * 0.819152 - warpedZ * 0.573576;
		double mediumZ = warpedX * 0.573576 + warpedZ * 0.819152;

		double mediumDetail = valueNoise(
				mediumX,
				mediumZ,
				settings.mediumScale(),
				2_000L
		) * settings.mediumAmplitude();

		// The fine layer reads the original x and z, so the warp does not move it.
		double fineX = x * 0.939693 + z * 0.342020;
		double fineZ = -x * 0.342020 + z * 0.939693;

		double fineDetail = valueNoise(
				fineX,
				fineZ,
				settings.fineScale(),
				3_000L
		) * settings.fineAmplitude();

		return broadDetail + mediumDetail + fineDetail;
	}

	public BarrenWorldgenConfig.DuneSurfaceDetailSettings settings() {
		return settings;
	}
	/**
	 * Divides the position by scale to find the grid cell and reads that cell's four corner
	 * values, then blends them with smootherStep weights. Example: scale 32 and x 48 give cell 1
	 * with local 0.5, which smootherStep keeps at 0.5, so the result is the midpoint of the two
	 * corner values along x.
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
	private static int floorToInt(double value) {
		return (int) Math.floor(value);
	}
	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}
	/**
	 * Quintic fade whose first and second derivatives are zero at 0 and 1, so neighbouring cells
	 * join without visible seams.
	 */
	private static double smootherStep(double value) {
		double clamped = clamp(value, 0.0, 1.0);
		return clamped
				* clamped
				* clamped
				* (clamped * (clamped * 6.0 - 15.0) + 10.0);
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

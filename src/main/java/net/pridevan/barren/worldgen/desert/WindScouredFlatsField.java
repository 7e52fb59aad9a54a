package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Samples the core height field for the Wind-Scoured Flats biome.
 *
 * <p>Wind-Scoured Flats use two anisotropic noise layers stretched along a common
 * wind direction, giving long wind-aligned bands with subtle across-wind
 * interruption.
 *
 * <p>The sample position is also passed through the biome's erosion settings:
 * large forms shift where the wind bands rise and fall, while small forms
 * fray their edges. A low-amplitude detail layer adds a little roughness.
 */
public final class WindScouredFlatsField {
	private final long worldSeed;
	private final BarrenWorldgenConfig.WindScouredFlatsSettings settings;
	private final BarrenWorldgenConfig.ErosionSettings erosionSettings;
	private final double directionX;
	private final double directionZ;
	private final double perpendicularX;
	private final double perpendicularZ;

	/**
	 * Creates a wind-scoured flats field with default settings.
	 */
	public WindScouredFlatsField(long worldSeed) {
		this(worldSeed, BarrenConfigDefaults.create().biomes().windScouredFlats());
	}

	/**
	 * Creates a wind-scoured flats field with explicit settings.
	 */
	public WindScouredFlatsField(long worldSeed, BarrenWorldgenConfig.WindScouredFlatsSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("Wind-scoured-flats settings cannot be null.");
		}
		if (settings.erosion() == null) {
			throw new IllegalArgumentException("Wind-scoured-flats erosion settings cannot be null.");
		}

		this.worldSeed = worldSeed;
		this.settings = settings;
		this.erosionSettings = settings.erosion();

		double directionRadians = Math.toRadians(settings.windDirectionDegrees());
		// A unit wind vector and its 90-degree turn rotate (x, z) without stretching it. At 0
		// degrees, along is x and across is z.
		this.directionX = Math.cos(directionRadians);
		this.directionZ = Math.sin(directionRadians);
		this.perpendicularX = -directionZ;
		this.perpendicularZ = directionX;
	}

	/**
	 * Samples terrain height at the given world-space column coordinate.
	 */
	public double sampleHeight(int x, int z) {
		// Step 1: warp the world before any anisotropic fields are evaluated.
		// This displacement breaks up hard shelf edges and groove contours.
		double warpX = valueNoise(x, z, settings.distortionScale(), 4000L) * settings.distortionStrength();
		double warpZ = valueNoise(x, z, settings.distortionScale(), 4100L) * settings.distortionStrength();
		// Salts 4000 to 5300 match the other desert fields, so equal settings and seed warp a
		// column the same way in each biome.
		double distortedX = x + warpX;
		double distortedZ = z + warpZ;

		// Scale-specific erosion modifies the already warped position.
		double largeErodeX = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5000L)
				* erosionSettings.largeStrength();
		double largeErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5100L)
				* erosionSettings.largeStrength();
		double smallErodeX = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5200L)
				* erosionSettings.smallStrength();
		double smallErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5300L)
				* erosionSettings.smallStrength();
		// distortedX and distortedZ now hold the eroded position, and every field below reads it.
		distortedX = distortedX + largeErodeX + smallErodeX;
		distortedZ = distortedZ + largeErodeZ + smallErodeZ;

		// Broad field: isotropic, low-frequency relief independent of the wind.
		double broadVariation = valueNoise(distortedX, distortedZ, settings.broadScale(), 1000L)
				* settings.broadAmplitude();

		// Wind-bound field: stretched so each feature is long along the wind and
		// short across it. This is what gives the field its directional bias.
		double windAlong = distortedX * directionX + distortedZ * directionZ;
		// The wind and detail layers share these axes but use different salts and scales, so their
		// bands do not line up.
		double windAcross = distortedX * perpendicularX + distortedZ * perpendicularZ;
		double windVariation = anisotropicNoise(
				windAlong,
				windAcross,
				settings.windAlongScale(),
				settings.windAcrossScale(),
				2000L
		) * settings.windAmplitude();

		// Small detail field, also aligned with the wind and scaled by its own
		// amplitude.
		double detailVariation = anisotropicNoise(
				windAlong,
				windAcross,
				settings.detailAlongScale(),
				settings.detailAcrossScale(),
				3000L
		) * settings.detailAmplitude();

		// No base height is added. Each noise lies in [-1, 1), so with non-negative amplitudes the
		// result stays within plus or minus the sum of the three amplitudes.
		return broadVariation + windVariation + detailVariation;
	}

	/**
	 * Returns the biome settings sampled by this generator.
	 */
	public BarrenWorldgenConfig.WindScouredFlatsSettings settings() {
		return settings;
	}

	/**
	 * Both scales are divisors; zero gives infinite or NaN input. An along scale larger than the
	 * across scale makes features long along the wind; for example, 120 and 15 give bands eight
	 * times longer than wide.
	 */
	private double anisotropicNoise(
			double along,
			double across,
			double alongScale,
			double acrossScale,
			long salt
	) {
		double scaledAlong = along / alongScale;
		double scaledAcross = across / acrossScale;
		return sampleScaledNoise(scaledAlong, scaledAcross, salt);
	}

	private double valueNoise(double x, double z, double scale, long salt) {
		return sampleScaledNoise(x / scale, z / scale, salt);
	}

	private double sampleScaledNoise(double scaledX, double scaledZ, long salt) {
		// Floor rather than a cast, so -0.5 falls in cell -1 and the fraction stays in [0, 1).
		int x0 = floorToInt(scaledX);
		int z0 = floorToInt(scaledZ);
		double localX = scaledX - x0;
		double localZ = scaledZ - z0;

		// The quintic fade has zero slope and curvature at cell edges, so the lattice does not
		// show.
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
		// Keeps the low 53 bits and divides by 2^53, which gives [0, 1) exactly, then maps to [-1,
		// 1).
		double ratio = (hash & 0x1fffffffffffffL) / 9007199254740992.0;
		return ratio * 2.0 - 1.0;
	}

	private static int floorToInt(double value) {
		return (int) Math.floor(value);
	}

	private static double lerp(double start, double end, double amount) {
		return start + (end - start) * amount;
	}

	private static double smootherStep(double value) {
		double t = clamp(value, 0.0, 1.0);
		return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Spreads all input bits across the output, so neighbouring cells get unrelated values.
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

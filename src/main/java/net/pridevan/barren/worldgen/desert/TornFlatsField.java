package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Samples the core height field for the Torn Flats biome.
 *
 * <p>Torn Flats use several overlapping calculations:
 * <ol>
 * <li>Distortion nudges the place used by every height calculation.</li>
 * <li>Erosion reshapes that distorted place a second time, using large and
 * small scale offsets.</li>
 * <li>Broad height variation adds smooth hills above or below the base.</li>
 * <li>Broken terrain adds a second hill layer at its own scale and amplitude.</li>
 * <li>Main cuts subtract valleys stretched along the configured cut direction.</li>
 * <li>Small cuts subtract a second set of valleys, rotated 37 degrees from the
 * main cuts.</li>
 * </ol>
 */
public final class TornFlatsField {
	private final long worldSeed;
	private final BarrenWorldgenConfig.TornFlatsSettings settings;
	private final BarrenWorldgenConfig.ErosionSettings erosionSettings;
	private final double cutDirectionRadians;
	private final double cutDirectionX;
	private final double cutDirectionZ;
	private final double cutPerpendicularX;
	private final double cutPerpendicularZ;
	private final double smallCutDirectionX;
	private final double smallCutDirectionZ;
	private final double smallCutPerpendicularX;
	private final double smallCutPerpendicularZ;

	/**
	 * Creates a torn-flats field with default settings.
	 */
	public TornFlatsField(long worldSeed) {
		this(worldSeed, BarrenConfigDefaults.create().biomes().tornFlats());
	}

	/**
	 * Creates a torn-flats field with explicit settings.
	 */
	public TornFlatsField(long worldSeed, BarrenWorldgenConfig.TornFlatsSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("Torn-flats settings cannot be null.");
		}
		if (settings.erosion() == null) {
			throw new IllegalArgumentException("Torn-flats erosion settings cannot be null.");
		}

		this.worldSeed = worldSeed;
		this.settings = settings;
		this.erosionSettings = settings.erosion();
		this.cutDirectionRadians = Math.toRadians(settings.cutDirectionDegrees());
		// A unit vector along the cut and its 90-degree turn. Together they rotate (x, z) without
		// stretching it. At 0 degrees, along is x and across is z; at 90 degrees, along is z and
		// across is -x.
		this.cutDirectionX = Math.cos(cutDirectionRadians);
		this.cutDirectionZ = Math.sin(cutDirectionRadians);
		this.cutPerpendicularX = -cutDirectionZ;
		this.cutPerpendicularZ = cutDirectionX;

		// The small-cut axes are derived from the main angle, so changing cutDirectionDegrees
		// turns both sets of valleys together.
		double smallCutAngleRadians = cutDirectionRadians + Math.toRadians(37.0);
		this.smallCutDirectionX = Math.cos(smallCutAngleRadians);
		this.smallCutDirectionZ = Math.sin(smallCutAngleRadians);
		this.smallCutPerpendicularX = -smallCutDirectionZ;
		this.smallCutPerpendicularZ = smallCutDirectionX;
	}

	/**
	 * Samples terrain height at the given world-space column coordinate.
	 */
	public double sampleHeight(int x, int z) {
		// Step 1: distortion. This only changes the lookup place and adds no
		// height of its own.
		double distortX = valueNoise(x, z, settings.distortionScale(), 4000L) * settings.distortionStrength();
		double distortZ = valueNoise(x, z, settings.distortionScale(), 4100L) * settings.distortionStrength();
		// Salts 4000 to 5300 are shared with the other desert fields. For the same seed and equal
		// settings, a column is warped identically across those biomes.
		double distortedX = x + distortX;
		double distortedZ = z + distortZ;

		// Step 2: erosion. Large and small scale offsets are added to the
		// distorted place.
		double largeErodeX = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5000L)
				* erosionSettings.largeStrength();
		double largeErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.largeScale(), 5100L)
				* erosionSettings.largeStrength();
		double smallErodeX = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5200L)
				* erosionSettings.smallStrength();
		double smallErodeZ = valueNoise(distortedX, distortedZ, erosionSettings.smallScale(), 5300L)
				* erosionSettings.smallStrength();
		// Erosion reads the distorted position, not the raw column, so the two warps compound.
		double erodedX = distortedX + largeErodeX + smallErodeX;
		double erodedZ = distortedZ + largeErodeZ + smallErodeZ;

		// Step 3 and 4: hills above or below the base, from two noise layers
		// with separate scales and amplitudes.
		double broadVariation = valueNoise(erodedX, erodedZ, settings.broadScale(), 1000L) * settings.broadAmplitude();
		double brokenVariation = valueNoise(erodedX, erodedZ, settings.brokenScale(), 2000L)
				* settings.brokenAmplitude();

		// Step 5: main cut valleys. We make stretched noise along the cut direction,
		// turn its zero crossings into a thin ridge, then subtract it from the height.
		double mainAlong = erodedX * cutDirectionX + erodedZ * cutDirectionZ;
		double mainAcross = erodedX * cutPerpendicularX + erodedZ * cutPerpendicularZ;
		// When cutAlongScale exceeds cutAcrossScale, each valley is stretched along the cut. For
		// example, 200 along and 20 across gives features ten times longer than wide.
		double mainNoise = anisotropicNoise(mainAlong, mainAcross, settings.cutAlongScale(), settings.cutAcrossScale(), 3000L);
		// The ridge is 1 where the noise crosses zero and falls to 0 at -1 and 1, so valleys
		// follow the noise's zero lines.
		double mainRidge = 1.0 - Math.abs(mainNoise);
		// Cutting starts once the ridge passes cutStart and is full at cutFull. For example, start
		// 0.9 and full 1.0 limit cutting to noise within 0.1 of zero.
		double mainCutWeight = smoothStep(settings.cutStart(), settings.cutFull(), mainRidge);
		// mainCutWeight is in [0, 1], so with a non-negative cutDepth this offset is never
		// positive.
		double mainValleyOffset = -settings.cutDepth() * mainCutWeight;

		// Step 6: secondary cut valleys. This is the same idea as main cuts at a
		// rotated angle, with their own scale, thresholds and depth.
		double smallAlong = erodedX * smallCutDirectionX + erodedZ * smallCutDirectionZ;
		double smallAcross = erodedX * smallCutPerpendicularX + erodedZ * smallCutPerpendicularZ;
		// The along scale is 1.8 times the across scale. For example, smallCutScale 20 gives 36
		// along and 20 across.
		double smallNoise = anisotropicNoise(smallAlong, smallAcross, settings.smallCutScale() * 1.8,
				settings.smallCutScale(), 3100L);
		double smallRidge = 1.0 - Math.abs(smallNoise);
		double smallCutWeight = smoothStep(settings.smallCutStart(), settings.smallCutFull(), smallRidge);
		double smallValleyOffset = -settings.smallCutDepth() * smallCutWeight;

		// No base height is added here. With non-negative settings, the result lies between minus
		// the sum of both amplitudes and both cut depths, and plus the sum of both amplitudes.
		return broadVariation
				+ brokenVariation
				+ mainValleyOffset
				+ smallValleyOffset;
	}

	/**
	 * Returns the biome settings sampled by this generator.
	 */
	public BarrenWorldgenConfig.TornFlatsSettings settings() {
		return settings;
	}

	/**
	 * Both scales are divisors, so a zero scale makes the coordinate infinite or NaN.
	 */
	private double anisotropicNoise(double alongValue, double acrossValue, double alongScale, double acrossScale, long salt) {
		double scaledAlong = alongValue / alongScale;
		double scaledAcross = acrossValue / acrossScale;
		return sampleScaledNoise(scaledAlong, scaledAcross, salt);
	}

	private double valueNoise(double x, double z, double scale, long salt) {
		return sampleScaledNoise(x / scale, z / scale, salt);
	}

	private double sampleScaledNoise(double scaledX, double scaledZ, long salt) {
		// Floor keeps negative coordinates in the lower cell: -0.5 maps to -1, not 0.
		int x0 = floorToInt(scaledX);
		int z0 = floorToInt(scaledZ);
		double localX = scaledX - x0;
		double localZ = scaledZ - z0;

		// The quintic fade gives zero slope at cell edges, hiding the lattice.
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
		// Keeps 53 bits and divides by 2^53, giving [0, 1) exactly, then maps to [-1, 1).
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
		// Equal bounds act as a hard step and avoid dividing by zero.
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
	 * Bit mixer, so that cells whose raw hashes differ in few bits get unrelated values.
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

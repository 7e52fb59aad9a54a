/*
 * Produces a height offset for a canyon owner's floor at a point by summing value noise at scales
 * from 420 down to 9. The seed mixes the owner's seed with the world seed. Near-zero values of one
 * noise layer cut shallow channels up to 2 deep, flanked by raised banks up to 1.1.
 */
package net.pridevan.barren.worldgen.canyon;

public final class CanyonFloorField {
	private static final double BROAD_RELIEF_SCALE = 420.0D;
	private static final double BROAD_RELIEF_HEIGHT = 4.0D;
	private final long worldSeed;

	public CanyonFloorField(long worldSeed) {
		this.worldSeed = worldSeed;
	}

	public double sample(CanyonOwnerPlanner.CanyonOwner owner, double x, double z) {
		long seed = owner.seed() ^ worldSeed;
		double rolling = noise(x, z, BROAD_RELIEF_SCALE, seed, 8_000L) * BROAD_RELIEF_HEIGHT;
		double broad = noise(x, z, 185.0D, seed, 8_100L) * 2.2D;
		double detail = noise(x, z, 52.0D, seed, 8_200L) * 0.65D;
		// The absolute value is small only near the noise's zero crossings, which trace winding
		// lines; channelMask is 1 up to 0.05 and 0 beyond 0.24.
		double channel = Math.abs(noise(x, z, 135.0D, seed, 8_300L));
		double channelMask = 1.0D - smoothStep(0.05D, 0.24D, channel);
		// Peaks between 0.22 and 0.27, forming banks just outside each channel.
		double bankMask = smoothStep(0.10D, 0.22D, channel)
				* (1.0D - smoothStep(0.27D, 0.40D, channel));
		double erosion = noise(x, z, 24.0D, seed, 8_400L) * 0.55D
				+ noise(x, z, 9.0D, seed, 8_500L) * 0.20D;

		return rolling
				+ broad
				+ detail
				+ erosion
				- channelMask * 2.00D
				+ bankMask * 1.10D;
	}

	private static double noise(double x, double z, double scale, long seed, long salt) {
		double sx = x / scale;
		double sz = z / scale;
		int ix = (int) Math.floor(sx);
		int iz = (int) Math.floor(sz);
		double tx = smootherStep(sx - ix);
		double tz = smootherStep(sz - iz);
		double bottom = lerp(random(ix, iz, seed, salt), random(ix + 1, iz, seed, salt), tx);
		double top = lerp(random(ix, iz + 1, seed, salt), random(ix + 1, iz + 1, seed, salt), tx);
		return lerp(bottom, top, tz);
	}

	private static double random(int x, int z, long seed, long salt) {
		// Salts separate the layers, so each scale gets its own lattice values.
		long value = seed ^ x * 341_873_128_712L ^ z * 132_897_987_541L ^ salt * 42_317_861L;
		value ^= value >>> 30;
		value *= -4_658_895_280_553_007_687L;
		value ^= value >>> 27;
		value *= -7_723_592_293_110_705_685L;
		value ^= value >>> 31;
		return (value >>> 11) * (1.0D / (1L << 53)) * 2.0D - 1.0D;
	}

	private static double smoothStep(double minimum, double maximum, double value) {
		double t = Math.max(0.0D, Math.min(1.0D, (value - minimum) / (maximum - minimum)));
		return t * t * (3.0D - 2.0D * t);
	}

	private static double smootherStep(double value) {
		double t = Math.max(0.0D, Math.min(1.0D, value));
		// Quintic fade with zero first and second derivatives at 0 and 1, so lattice cell edges
		// don't show as creases.
		return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
	}

	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}
}

/*
 * Gives a smooth sideways offset for dune ridges as a function of along-dune position. Seeded
 * control values lie every controlSpacing units and are joined by a Catmull-Rom spline. The offset
 * therefore passes through each control value and bends continuously between them.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DuneSweepField {
	private final long worldSeed;
	private final double controlSpacing;
	private final double maximumOffset;

	public DuneSweepField(long worldSeed) {
		this(
				worldSeed,
				BarrenConfigDefaults.create().biomes().duneFields()
		);
	}

	public DuneSweepField(long worldSeed, BarrenWorldgenConfig.DuneSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException("Dune settings must not be null.");
		}

		this.worldSeed = worldSeed;
		this.controlSpacing = settings.sweepControlSpacing();
		this.maximumOffset = settings.maximumSweepOffset();
	}

	/**
	 * Example: alongDune 250 with spacing 100 gives segment 2 and progress 0.5, so the curve
	 * between control points 2 and 3 is evaluated, with points 1 and 4 setting its tangents.
	 */
	public double offsetAt(double alongDune) {
		double scaledPosition = alongDune / controlSpacing;
		int segment = (int) Math.floor(scaledPosition);
		double localProgress = scaledPosition - segment;

		double point0 = controlValue(segment - 1);
		double point1 = controlValue(segment);
		double point2 = controlValue(segment + 1);
		double point3 = controlValue(segment + 2);

		return catmullRom(
				point0,
				point1,
				point2,
				point3,
				localProgress
		);
	}

	// Deterministic offset in [-maximumOffset, maximumOffset) for a control point.
	private double controlValue(int controlIndex) {
		long value = worldSeed;

		value ^= controlIndex * 0x4f9939f508L;
		value ^= 0x6a09e667f3bcc909L;

		value = mix(value);

		double normalized = (value & ((1L << 53) - 1L))
				/ (double) (1L << 53);

		return -maximumOffset + normalized * (maximumOffset * 2.0);
	}

	/**
	 * Equals point1 at progress 0 and point2 at progress 1; the outer points only shape the
	 * tangents, so the curve can swing a little past the control values between points.
	 */
	private static double catmullRom(
			double point0,
			double point1,
			double point2,
			double point3,
			double progress
	) {
		double progressSquared = progress * progress;
		double progressCubed = progressSquared * progress;

		return 0.5 * (
				2.0 * point1
						+ (-point0 + point2) * progress
						+ (2.0 * point0 - 5.0 * point1 + 4.0 * point2 - point3)
						* progressSquared
						+ (-point0 + 3.0 * point1 - 3.0 * point2 + point3)
						* progressCubed
		);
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

/*
 * Gives a signed sideways offset for any along-dune position. Pseudo-random control values sit one
 * per multiple of controlSpacing, each between -maximumOffset and maximumOffset. They are hashed
 * from the seed and index alone and joined by a Catmull-Rom cubic, so the offset is smooth,
 * repeatable and needs no stored state.
 */
package net.pridevan.barren.worldgen.terrain;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Compact deterministic field describing how strongly each local dune
 * sweeps left or right along its own length.
 *
 * <p>This is not an evolving simulation. Instead, a deterministic control field,
 * interpolated with a Catmull-Rom spline, supplies the offset.</p>
 */
public final class DuneSweepField {
    private final long worldSeed;
    private final double controlSpacing;
    private final double maximumOffset;

    public DuneSweepField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes().duneFields());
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
     * Spacing 64 and position 160 give segment 2 at local 0.5, blending control values 1 to 4.
     * Floor handles negatives, so -10 falls in segment -1 at 0.84375. The curve meets each control
     * value at its multiple and may slightly overshoot the range between them.
     */
    public double offsetAt(double alongDune) {
        double scaledPosition = alongDune / controlSpacing;
        int segment = (int) Math.floor(scaledPosition);
        double localProgress = scaledPosition - segment;

        double point0 = controlValue(segment - 1);
        double point1 = controlValue(segment);
        double point2 = controlValue(segment + 1);
        double point3 = controlValue(segment + 2);

        return catmullRom(point0, point1, point2, point3, localProgress);
    }

    /**
     * The low 53 bits give a fraction in [0,1), mapped linearly so that 0 gives -maximumOffset and
     * values near 1 approach +maximumOffset.
     */
    private double controlValue(int controlIndex) {
        long value = worldSeed;
        value ^= (long) controlIndex * 341873128712L;
        value ^= 0x6A09E667F3BCC909L;
        value = mix(value);

        double normalized = (value & ((1L << 53) - 1)) / (double) (1L << 53);
        return -maximumOffset + normalized * (maximumOffset * 2.0);
    }

    private static double catmullRom(
            double point0,
            double point1,
            double point2,
            double point3,
            double progress
    ) {
        double progressSquared = progress * progress;
        double progressCubed = progressSquared * progress;

        return 0.5 * ((2.0 * point1)
                + (-point0 + point2) * progress
                + (2.0 * point0 - 5.0 * point1 + 4.0 * point2 - point3)
                * progressSquared
                + (-point0 + 3.0 * point1 - 3.0 * point2 + point3)
                * progressCubed);
    }

    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return value;
    }
}

/*
 * Describes the shape of one dune ridge as smooth curves over distance along the dunes: side
 * offset, crest height and left and right half-widths. Each curve is a Catmull-Rom spline through
 * control points placed at a fixed spacing, and each control value comes from hashing the ridge
 * seed with the control index and a curve-specific salt. The ridge seed is fixed at construction
 * from the world seed and ridge index, so every query on the same descriptor and position returns
 * the same value.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DuneDescriptor {
    public static final double RIDGE_SPACING = 220.0;

    private final long worldSeed;
    private final int ridgeIndex;
    /**
     * Mixed once from worldSeed and ridgeIndex; every control value and the twist strength are
     * derived from it, so different ridges get unrelated shapes.
     */
    private final long ridgeSeed;
    private final BarrenWorldgenConfig.DuneSettings settings;

    public DuneDescriptor(long worldSeed, int ridgeIndex) {
        this(worldSeed, ridgeIndex, BarrenConfigDefaults.create().biomes().duneFields());
    }

    /**
     * Settings are checked for null because every curve reads its spacing and bounds from them.
     */
    public DuneDescriptor(long worldSeed, int ridgeIndex, BarrenWorldgenConfig.DuneSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Dune settings must not be null.");
        }

        this.worldSeed = worldSeed;
        this.ridgeIndex = ridgeIndex;
        this.settings = settings;
        this.ridgeSeed =
                mixSeed(
                        worldSeed,
                        ridgeIndex
                );
    }

    /**
     * Adds a short-range curvature curve to a longer-range twist curve scaled by this ridge's
     * twistStrength, so the offset stays within horizontalVariation plus twistVariation on either
     * side.
     */
    public double horizontalOffset(
            double alongDunes
    ) {
        double localCurvature = sampleControlCurve(alongDunes,settings.horizontalControlSpacing(),1_000L,-settings.horizontalVariation(),settings.horizontalVariation());
        double largeScaleTwist = sampleControlCurve(alongDunes,settings.twistControlSpacing(),5_000L,-settings.twistVariation(),settings.twistVariation());
        return localCurvature + largeScaleTwist * twistStrength();
    }

    /**
     * Depends only on ridgeSeed, so it is the same for the whole ridge; the 53-bit fraction in [0,
     * 1) maps to a strength in [0.55, 1.0).
     */
    private double twistStrength() {
        long value = mix(ridgeSeed ^ 0x6A09E667F3BCC909L);
        double normalized = (value & 0x1FFFFFFFFFFFFFL)
                / 9_007_199_254_740_992.0;

        return 0.55 + normalized * 0.45;
    }

    public double heightAt(
            double alongDunes
    ) {
        return sampleControlCurve(alongDunes,
                settings.heightControlSpacing(),
                2_000L,settings.minimumHeight(),
                settings.maximumHeight());
    }

    /**
     * Left and right widths share spacing and bounds but use salts 3000 and 4000, so the two sides
     * vary independently and the ridge can be lopsided.
     */
    public double leftWidthAt(
            double alongDunes
    ) {
        return sampleControlCurve(alongDunes,
                settings.widthControlSpacing(),
                3_000L,settings.minimumHalfWidth(),
                settings.maximumHalfWidth());
    }

    public double rightWidthAt(
            double alongDunes
    ) {
        return sampleControlCurve(alongDunes,
                settings.widthControlSpacing(),
                4_000L,settings.minimumHalfWidth(),settings.maximumHalfWidth());
    }

    /**
     * Control points sit at every multiple of controlSpacing. For example, alongDunes −50 with
     * spacing 200 gives scaled −0.25, segment −1 and progress 0.75, so the curve blends control
     * points −2, −1, 0 and 1.
     */
    private double sampleControlCurve(
            double alongDunes,
            double controlSpacing,
            long salt,
            double minimum,
            double maximum
    ) {
        double scaledPosition = alongDunes / controlSpacing;
        int segment = floorToInt(scaledPosition);
        double localProgress = scaledPosition - segment;

        double point0 = controlValue(segment - 1,salt,minimum,maximum);
        double point1 = controlValue(segment,salt,minimum,maximum);
        double point2 = controlValue(segment + 1,salt,minimum,maximum);
        double point3 = controlValue(segment + 2,salt,minimum,maximum);

        // A Catmull-Rom spline can overshoot its control points between them, so the result is
        // clamped back to the configured range.
        double value = catmullRom(point0,point1,point2,point3,localProgress);
        return clamp(value,minimum,maximum);
    }

    /**
     * Hashes the ridge seed, control index and salt into a value in [minimum, maximum).
     */
    private double controlValue(
            int controlIndex,
            long salt,
            double minimum,
            double maximum
    ) {
        long value = ridgeSeed;
        // The int index is widened to long before the multiply, so the product wraps in 64 bits.
        value ^= controlIndex * 341873128712L;
        value ^= salt * 132897987541L;
        value = mix(value);

        double normalized = (value
                & 0x1FFFFFFFFFFFFFL)
                / 9_007_199_254_740_992.0;

        return minimum
                + normalized
                * (
                maximum
                        -
                        minimum
        );
    }

    /**
     * Uniform Catmull-Rom segment between point1 and point2; it returns exactly point1 at progress
     * 0 and point2 at progress 1, so neighbouring segments join without jumps.
     */
    private static double catmullRom(
            double point0,
            double point1,
            double point2,
            double point3,
            double progress
    ) {
        double progressSquared =
                progress * progress;

        double progressCubed =
                progressSquared * progress;

        return 0.5 *
                (
                        2.0 *
                                point1 +

                                (-point0 +
                                        point2
                                ) *
                                        progress +

                                (
                                        2.0 *
                                                point0 -

                                                5.0 *
                                                        point1 +

                                                4.0 *
                                                        point2 -

                                                point3
                                ) *
                                        progressSquared +

                                (
                                        -point0 +

                                                3.0 *
                                                        point1 -

                                                3.0 *
                                                        point2 +

                                                point3
                                ) *
                                        progressCubed
                );
    }

    /**
     * The ridge index is widened to long before it is multiplied, then mixed so neighbouring
     * indices get unrelated seeds.
     */
    private static long mixSeed(
            long worldSeed,
            int ridgeIndex
    ) {
        long value = worldSeed;
        value ^= ridgeIndex * 341873128712L;

        return mix(value);
    }

    /**
     * Xor-shift and multiply rounds that spread every input bit across the result.
     */
    private static long mix(
            long value
    ) {
        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;

        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;

        value ^= value >>> 31;

        return value;
    }

    private static int floorToInt(
            double value
    ) {
        return (int) Math.floor(value);
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(minimum,Math.min(maximum,value));
    }

    public long worldSeed() {
        return worldSeed;
    }

    public int ridgeIndex() {
        return ridgeIndex;
    }

    public long ridgeSeed() {
        return ridgeSeed;
    }

    public double ridgeSpacing() {
        return settings.ridgeSpacing();
    }

    public BarrenWorldgenConfig.DuneSettings settings() {
        return settings;
    }
}

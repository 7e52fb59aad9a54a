/*
 * Computes the height of a terraced foothill near a canyon wall from the point's signed wall
 * distance, corridor-center distance and territory distance. Noise at several scales, all derived
 * from ownerSeed, sets a height of up to 9, a flat plateau width next to the wall and a wider
 * sloping toe beyond it. Height holds across the plateau, then falls off along the toe with a
 * noise-varied curve and an eroded edge. The result is faded near the corridor center and far
 * outside the territory.
 */
package net.pridevan.barren.worldgen.canyon;

/**
 * Creates terraced foothills along the foot of canyon walls.
 */
public final class CanyonFoothillField {

    private static final double MAX_HEIGHT = 9.0D;
    private static final double SHELF_RELIEF = 1.35D;
    private static final double SLOPE_ANGLE_VARIATION = 0.55D;
    private static final double SHELF_WIDTH_MULTIPLIER = 1.00D;
    private static final double TOE_WIDTH_MULTIPLIER = 1.50D;
    /**
     * With SHELF_RELIEF 1.35 the condition picks 85, so MAXIMUM_REACH is max(85, 78) = 85.
     */
    private static final double MAXIMUM_REACH =
            Math.max(
                    SHELF_RELIEF >= 0.5D
                            ? 85.0D
                            : 15.0D,
                    78.0D);

    public double sample(
            long ownerSeed,
            double x,
            double z,
            double wallSignedDistance,
            double corridorCenterDistance,
            double territoryDistance) {
        // Points more than 14 past the wall, or more than 85 from it on the other side, get no
        // foothill.
        if (wallSignedDistance > 14.0D) {
            return 0.0D;
        }

        if (wallSignedDistance
                < -MAXIMUM_REACH) {
            return 0.0D;
        }

        long seed =
                ownerSeed ^ 0x6a09e667f3bcc909L;

        double broad =
                noise(
                        seed ^ 0x243f6a8885a308d3L,
                        x,
                        z,
                        150.0D);

        double detail =
                noise(
                        seed ^ 0x13198a2e03707344L,
                        x,
                        z,
                        58.0D);

        // The blended noise is eased between -0.4 and 0.3, giving a base height from 0 to 8.
        double height =
                8.0D
                        * smoothStep(
                        -0.40D,
                        0.30D,
                        broad * 0.75D
                                + detail * 0.25D);

        double shelfRise =
                noise(
                        seed ^ 0x739a4b18c2f65d01L,
                        x,
                        z,
                        74.0D);
        double shelfDetail =
                noise(
                        seed ^ 0x17d4a2b068f39c5eL,
                        x,
                        z,
                        31.0D);
        // Shelf noise shifts the height by up to 1.35 plus 0.45, and the result is clamped to
        // 0..9.
        height =
                Math.max(
                        0.0D,
                        Math.min(
                                MAX_HEIGHT,
                                height
                                        + SHELF_RELIEF
                                        * shelfRise
                                        + 0.45D
                                        * shelfDetail));

        double widthNoise =
                noise(
                        seed ^ 0xa4093822299f31d0L,
                        x,
                        z,
                        125.0D);

        // One width noise drives both widths, so wide plateaus come with wide toes. Plateau runs
        // from 10.5 to 22.5 and toe from 33.75 to 49.5; widthNoise 0 gives 16.5 and 41.25.
        double plateauWidth =
                (10.5D
                        + 12.0D
                        * (0.5D
                        + 0.5D
                        * widthNoise))
                        * SHELF_WIDTH_MULTIPLIER;

        double toeWidth =
                (22.5D
                        + 10.5D
                        * (0.5D
                        + 0.5D
                        * widthNoise))
                        * TOE_WIDTH_MULTIPLIER;

        // Points on the positive side within 14 count as touching the wall, so they get full
        // plateau height.
        double fromWall =
                Math.max(
                        0.0D,
                        -wallSignedDistance);

        // With widthNoise 0 the cutoff is 16.5 + 41.25 + 2 = 59.75 from the wall.
        if (height <= 0.0D
                || fromWall
                >= plateauWidth
                + toeWidth
                + 2.0D) {
            return 0.0D;
        }

        double toeErosion =
                noise(
                        seed ^ 0x82efa98ec4e6c89L,
                        x,
                        z,
                        18.0D);

        /*
         * Erosion only roughens the toe; the plateau next to the wall
         * stays unaffected.
         */
        double toeProgress =
                smoothStep(
                        plateauWidth - 3.0D,
                        plateauWidth + 6.0D,
                        fromWall);

        // Erosion shifts the distance by up to 2, scaled by toeProgress. With plateau 16.5,
        // toeProgress runs from 0 at 13.5 to 1 at 22.5.
        double erodedDistance =
                fromWall
                        + toeErosion
                        * 2.0D
                        * toeProgress;

        double slopeNoise =
                noise(
                        seed ^ 0x6154d0a7e39b2c8fL,
                        x,
                        z,
                        105.0D);

        double slopeProgress =
                smoothStep(
                        plateauWidth,
                        plateauWidth
                                + toeWidth,
                        erodedDistance);

        double slopePower =
                1.0D
                        + SLOPE_ANGLE_VARIATION
                        * slopeNoise;

        // Power varies from 0.45 to 1.55. At slopeProgress 0.5, power 1 gives 0.5; power 0.45
        // gives about 0.27, a steeper early drop; power 1.55 gives about 0.66, holding height
        // longer.
        double acrossWall =
                1.0D
                        - Math.pow(
                        slopeProgress,
                        slopePower);

        double passageClearance =
                smoothStep(
                        14.0D,
                        26.0D,
                        corridorCenterDistance);

        // Full strength once territory distance is -55 or more, fading to 0 at -80.
        double exteriorFade =
                smoothStep(
                        -80.0D,
                        -55.0D,
                        territoryDistance);

        return height
                * acrossWall
                * passageClearance
                * exteriorFade;
    }

    /**
     * Bilinear value noise over a lattice of spacing scale, continuous and roughly in [-1, 1].
     */
    private static double noise(
            long seed,
            double x,
            double z,
            double scale) {
        double gx = x / scale;
        double gz = z / scale;

        int x0 = (int) Math.floor(gx);
        int z0 = (int) Math.floor(gz);

        double tx = smooth(gx - x0);
        double tz = smooth(gz - z0);

        double lower = lerp(random(seed, x0, z0), random(seed, x0 + 1, z0), tx);
        double upper = lerp(random(seed, x0, z0 + 1), random(seed, x0 + 1, z0 + 1), tx);

        return lerp(lower, upper, tz);
    }

    private static double random(long seed, int x, int z) {
        long value = seed ^ x * 341_873_128_712L ^ z * 132_897_987_541L;

        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;

        // The top 53 bits are mapped to [0, 1), then to [-1, 1).
        return (value >>> 11) * (1.0D / (1L << 53)) * 2.0D - 1.0D;
    }

    private static double smooth(double t) {
        return t * t * (3.0D - 2.0D * t);
    }

    private static double smoothStep(double minimum, double maximum, double value) {
        double t = Math.max(0.0D, Math.min(1.0D, (value - minimum) / (maximum - minimum)));

        return smooth(t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}

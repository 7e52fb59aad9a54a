/*
 * Produces height and wall-position offsets for a ravine column from value noise keyed by the
 * world seed and block coordinates, with no state between calls. floorOffset adds two terms. One
 * is a domain-warped longitudinal term, weighted by a bump that peaks halfway through the
 * 320-block descent. The other is an irregular floor term that fades in from 170 to 320 blocks
 * along. wallToeOffset and wallDistanceOffset both ramp in between 20 and 90 blocks along the
 * ravine.
 */
package net.pridevan.barren.worldgen.ravine;

/**
 * Supplies the higher-frequency wall and floor relief around a ravine's nominal descent.
 */
public final class CanyonRavineReliefField {
    private static final double DESCENT_LENGTH = 320.0;

    public double floorOffset(long worldSeed, int x, int z, double alongDistance) {
        if (alongDistance <= 0.0) {
            return 0.0;
        }

        double descent = clamp(alongDistance / DESCENT_LENGTH);
        // Both coordinates are shifted by up to 18 blocks by two separate noise fields, so the
        // noise sampled at the warped point has bent rather than grid-aligned contours.
        double warpedX = x + (18.0 * noise(worldSeed ^ 0x16ab49e3c857d20fL, x, z, 135.0));
        double warpedZ = z + (18.0 * noise(worldSeed ^ 0x3d97bea40f6158c2L, x, z, 117.0));
        // 16·d²·(1−d)² is 0 at d = 0 and d = 1 and exactly 1 at d = 0.5 (alongDistance 160), so
        // the longitudinal relief vanishes at the mouth and at full depth.
        double edgeWeight = 16.0 * descent * descent * (1.0 - descent) * (1.0 - descent);
        double meanderChannel = noise(worldSeed ^ 0x54e1c20a7f39d68bL, warpedX, warpedZ, 46.0);
        // The last term carves up to 2·1.12 = 2.24 blocks wherever the meander noise exceeds
        // −0.12, and is zero elsewhere.
        double longitudinal =
                (5.0 * noise(worldSeed ^ 0x98a34be2d70f61c5L, warpedX, warpedZ, 108.0)) +
                        (4.0 * noise(worldSeed ^ 0x2a74e931cf5d860bL, warpedX, warpedZ, 68.0)) +
                        (1.7 * noise(worldSeed ^ 0xd1286bfea49c5370L, warpedX, warpedZ, 30.0)) +
                        (0.4 * noise(worldSeed ^ 0x496a20e7b5c18d3fL, warpedX, warpedZ, 12.0)) -
                        (2.0 * Math.max(0.0, meanderChannel + 0.12));
        double slopedFloor = longitudinal * edgeWeight;

        // 0 up to 170 blocks along and 1 from 320 on, so the irregular floor only shapes the deep
        // course.
        double irregularWeight = smootherStep(170.0, DESCENT_LENGTH, alongDistance);
        double irregularX = x;
        double irregularZ = z;
        double meanderNoise = noise(worldSeed ^ 0x2d983cb04f6a71e5L, irregularX, irregularZ, 135.0);
        double meanderDistance = Math.abs(meanderNoise);
        // Near the zero line of the meander noise (|n| < 0.05) the floor drops 2 blocks. A bank up
        // to 1.1 blocks high rises where |n| is between roughly 0.22 and 0.27, fading out by 0.10
        // and 0.40.
        double reedOrChannel = 1.0 - smoothStep(0.05, 0.24, meanderDistance);
        double wavyBank = smoothStep(0.10, 0.22, meanderDistance) * (1.0 - smoothStep(0.27, 0.40, meanderDistance));
        double irregularFloor =
                (4.0 * noise(worldSeed ^ 0x6f2b419ace53d80eL, irregularX, irregularZ, 420.0)) +
                        (2.2 * noise(worldSeed ^ 0x47db1a8095f2ce63L, irregularX, irregularZ, 185.0)) +
                        (0.65 * noise(worldSeed ^ 0xc75931da4e086f2bL, irregularX, irregularZ, 52.0)) +
                        (0.55 * noise(worldSeed ^ 0x71f4b3c09e6a285dL, irregularX, irregularZ, 24.0)) +
                        (0.20 * noise(worldSeed ^ 0x9c5e216a7b30d4f8L, irregularX, irregularZ, 9.0)) -
                        (2.0 * reedOrChannel) + (1.1 * wavyBank);
        return slopedFloor + (irregularFloor * irregularWeight);
    }

    public double wallToeOffset(double alongDistance, double wallDistance) {
        // Product of three ramps that peaks at 3.5 when alongDistance ≥ 90 and wallDistance is
        // exactly 6. At wallDistance 20 the toe mask is 0.5, giving 1.75. The result is 0 at or
        // below −3 and at or above 34.
        double pastMouth = smootherStep(20.0, 90.0, alongDistance);
        double usefulWallDistance = smootherStep(-3.0, 6.0, wallDistance);
        double localToeMask = 1.0 - smootherStep(6.0, 34.0, wallDistance);
        return 3.5 * pastMouth * usefulWallDistance * localToeMask;
    }

    public double wallDistanceOffset(long worldSeed, int x, int z, double alongDistance) {
        // strength would be 0 here anyway; returning early skips the noise sampling.
        if (alongDistance <= 20.0) {
            return 0.0;
        }
        double strength = smootherStep(20.0, 90.0, alongDistance);
        // Amplitudes sum to 7, so the offset stays within ±7 blocks scaled by strength.
        return strength * (
                (4.0 * noise(worldSeed ^ 0x734d1f80a29ce6b5L, x, z, 76.0)) +
                        (2.2 * noise(worldSeed ^ 0xbd85c631ee4a09f2L, x, z, 26.0)) +
                        (0.8 * noise(worldSeed ^ 0x18c02f5e946abd73L, x, z, 10.0))
        );
    }

    /**
     * Value noise: random values at the integer corners of the scaled lattice cell are blended
     * with a quintic fade on each axis. The result stays within [−1, 1] and equals the corner
     * value at lattice points.
     */
    private static double noise(long seed, double x, double z, double wavelength) {
        double sampleX = x / wavelength;
        double sampleZ = z / wavelength;
        int cellX = (int) Math.floor(sampleX);
        int cellZ = (int) Math.floor(sampleZ);
        double fractionX = smootherStep(0.0, 1.0, sampleX - cellX);
        double fractionZ = smootherStep(0.0, 1.0, sampleZ - cellZ);
        double lower = lerp(
                random(seed, cellX, cellZ),
                random(seed, cellX + 1, cellZ),
                fractionX
        );
        double upper = lerp(
                random(seed, cellX, cellZ + 1),
                random(seed, cellX + 1, cellZ + 1),
                fractionX
        );
        return lerp(lower, upper, fractionZ);
    }

    private static double random(long seed, int x, int z) {
        // Long multiplication wraps on overflow; the xor-shift and multiply rounds spread the seed
        // and cell coordinates across all bits.
        long value = seed ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        // The top 53 bits scaled by 2⁻⁵³ give [0, 1), which is then mapped to [−1, 1).
        return ((value >>> 11) * (1.0 / (1L << 53))) * 2.0 - 1.0;
    }

    private static double smootherStep(double min, double max, double value) {
        // Quintic 6t⁵ − 15t⁴ + 10t³ on the clamped fraction, flat in slope and curvature at both
        // ends.
        double normalized = clamp((value - min) / (max - min));
        return normalized * normalized * normalized *
                ((normalized * ((normalized * 6.0) - 15.0)) + 10.0);
    }

    private static double smoothStep(double min, double max, double value) {
        double normalized = clamp((value - min) / (max - min));
        // Cubic 3t² − 2t³ on the clamped fraction.
        return normalized * normalized * (3.0 - (2.0 * normalized));
    }

    private static double lerp(double start, double end, double amount) {
        return start + ((end - start) * amount);
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}

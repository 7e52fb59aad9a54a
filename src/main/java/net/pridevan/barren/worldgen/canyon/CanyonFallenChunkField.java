/*
 * Returns the height of fallen rock chunks at a point near a canyon, given its signed wall
 * distance, corridor-center distance and territory distance. A placement factor built from three
 * smooth fades limits chunks to a band around the wall, away from the passage center and inside
 * the territory rim. The chunks come from a 50-unit grid. Each slot, seeded from ownerSeed and its
 * indices, may hold one rotated elliptical chunk. The point takes the tallest chunk among its 3x3
 * neighbouring slots, scaled by placement, so the same inputs always give the same height.
 */
package net.pridevan.barren.worldgen.canyon;

/**
 * Scatters fallen rock chunks along the inner side of canyon walls.
 */
public final class CanyonFallenChunkField {
    private static final int GRID_SIZE = 50;
    private static final double SPAWN_CHANCE = 0.75D;

    public double sample(
            long ownerSeed,
            double x,
            double z,
            double wallSignedDistance,
            double corridorCenterDistance,
            double territoryDistance) {
        // Points outside the territory or within 14 of the corridor center get no chunks, which
        // matches where passageClearance is zero.
        if (territoryDistance <= 0.0D || corridorCenterDistance <= 14.0D) {
            return 0.0D;
        }

        // Rises from 0 at wall distance -38 to 1 at -12, holds at 1 from -12 to 4, then falls to 0
        // at 19; for example, -25 gives 0.5.
        double flightMask =
                smoothStep(-38.0D, -12.0D, wallSignedDistance)
                        * (1.0D
                                - smoothStep(
                                        4.0D,
                                        19.0D,
                                        wallSignedDistance));

        // These are exactly the bounds where flightMask is zero, so the rest can be skipped.
        if (wallSignedDistance <= -38.0D || wallSignedDistance >= 19.0D) {
            return 0.0D;
        }

        double passageClearance =
                smoothStep(14.0D, 28.0D, corridorCenterDistance);

        double rimClearance =
                smoothStep(0.0D, 35.0D, territoryDistance);

        // Multiplies the three fades: with flightMask 1, corridor distance 21 (passageClearance
        // 0.5) and territory distance 35 or more, placement is 0.5.
        double placement = flightMask * passageClearance * rimClearance;

        if (placement <= 0.0D) {
            return 0.0D;
        }

        int gridX = Math.floorDiv((int) Math.floor(x), GRID_SIZE);
        int gridZ = Math.floorDiv((int) Math.floor(z), GRID_SIZE);

        double strongest = 0.0D;

        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                int slotX = gridX + offsetX;
                int slotZ = gridZ + offsetZ;

                // The slot seed depends only on ownerSeed and the slot indices, so neighbouring
                // points agree on every chunk they share.
                long seed =
                        mix(
                                ownerSeed
                                        ^ (slotX * 341873128712L)
                                        ^ (slotZ * 132897987541L)
                                        ^ 0x5a11e4c3L);

                // About 75% of slots hold a chunk.
                if (unit(seed, 1000L) >= SPAWN_CHANCE) {
                    continue;
                }

                // The chunk center can lie anywhere inside its own slot, not only at the slot
                // middle.
                double centerX =
                        slotX * (double) GRID_SIZE
                                + unit(seed, 1100L) * GRID_SIZE;

                double centerZ =
                        slotZ * (double) GRID_SIZE
                                + unit(seed, 1200L) * GRID_SIZE;

                // Both radii range from 13 to 30, so the chunk fits in a square extending 30 each
                // way from its center.
                double radiusX =
                        13.0D + unit(seed, 1300L) * 17.0D;

                double radiusZ =
                        13.0D + unit(seed, 1400L) * 17.0D;

                // Half a turn is enough because an ellipse rotated by pi is unchanged.
                double angle =
                        unit(seed, 1500L) * Math.PI;

                double dx = x - centerX;
                double dz = z - centerZ;

                // Cheap rejection: neither radius exceeds 30, so a point farther than 30 along
                // either axis is outside the ellipse at any rotation.
                if (Math.abs(dx) > 30.0D || Math.abs(dz) > 30.0D) {
                    continue;
                }

                double cosine = Math.cos(angle);
                double sine = Math.sin(angle);

                double rotatedX =
                        dx * cosine + dz * sine;

                double rotatedZ =
                        -dx * sine + dz * cosine;

                double normalized =
                        Math.sqrt(
                                square(rotatedX / radiusX)
                                        + square(rotatedZ / radiusZ));

                if (normalized >= 1.0D) {
                    continue;
                }

                // Full strength within 15% of the ellipse radius, fading smoothly to 0 at the rim.
                double body =
                        1.0D - smoothStep(0.15D, 1.0D, normalized);

                double height =
                        6.0D + unit(seed, 1600L) * 12.0D;

                // Roughens each chunk's top by up to about 18% of its height, using noise with
                // 11-unit features.
                double erosion =
                        noise(seed ^ 0x6a4L, x, z, 11.0D);

                strongest =
                        Math.max(
                                strongest,
                                height *
                                        body *
                                        (1.0D + erosion * 0.18D));
            }
        }

        return strongest * placement;
    }

    /**
     * Value noise: random values on a lattice of spacing scale are blended with smooth weights,
     * giving a continuous value roughly in [-1, 1].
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

        double low =
                lerp(
                        random(seed, x0, z0),
                        random(seed, x0 + 1, z0),
                        tx);

        double high =
                lerp(
                        random(seed, x0, z0 + 1),
                        random(seed, x0 + 1, z0 + 1),
                        tx);

        return lerp(low, high, tz);
    }

    private static double random(long seed, int x, int z) {
        long value =
                mix(
                        seed
                                ^ (x * 341873128712L)
                                ^ (z * 132897987541L));

        // The top 53 bits become a double in [0, 1), which is then mapped to [-1, 1).
        return ((value >>> 11)
                * (1.0D / (1L << 53)))
                * 2.0D
                - 1.0D;
    }

    private static double unit(long seed, long salt) {
        long value = mix(seed ^ (salt * 42317861L));
        // Gives a value in [0, 1); different salts on the same seed give independent rolls.
        return (value >>> 11)
                * (1.0D / (1L << 53));
    }

    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return value;
    }

    private static double smooth(double t) {
        return t * t * (3.0D - 2.0D * t);
    }

    private static double smoothStep(
            double minimum,
            double maximum,
            double value) {
        // Clamps progress to [0, 1] before the cubic ease, so values beyond either bound saturate.
        double t =
                Math.max(
                        0.0D,
                        Math.min(
                                1.0D,
                                (value - minimum) /
                                        (maximum - minimum)));

        return smooth(t);
    }

    private static double lerp(
            double a,
            double b,
            double t) {
        return a + (b - a) * t;
    }

    private static double square(double value) {
        return value * value;
    }
}

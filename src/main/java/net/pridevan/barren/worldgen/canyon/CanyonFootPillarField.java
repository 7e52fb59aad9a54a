/*
 * Adds free-standing elliptical stone pillars near the foot of a canyon's walls and returns their
 * height at a point. Pillars are planned once per canyon owner. Each slot of a 60-unit grid around
 * the owner's center rolls for a pillar. A candidate is kept only if the canyon geometry puts its
 * center well inside the territory, clear of the corridor center and at a set distance outside the
 * wall. The planned lists live in a concurrent cache keyed by owner id. sample looks up or plans
 * the list, tests the point against every pillar, then fades the tallest result near the corridor
 * center and the territory rim.
 */
package net.pridevan.barren.worldgen.canyon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Adds free-standing stone pillars near canyon walls.
 */
public final class CanyonFootPillarField {
    private static final int GRID_SIZE = 60;
    /**
     * Once the cache holds this many owners, it is emptied entirely before the next plan is added;
     * this bounds memory at the cost of replanning.
     */
    private static final int MAX_CACHED_CANYONS = 256;
    private static final double SPAWN_CHANCE = 0.70D;

    private final CanyonGeometryField geometry =
            new CanyonGeometryField();

    /**
     * Keyed by owner id alone, so the layout passed on the first miss for an id decides that id's
     * pillars until the cache is cleared.
     */
    private final ConcurrentMap<
            Long,
            List<Pillar>> cache =
            new ConcurrentHashMap<>();

    public double sample(
            CanyonOwnerPlanner.CanyonOwner owner,
            CanyonLayoutPlanner.CanyonPlan plan,
            double x,
            double z,
            double corridorCenterDistance,
            double territoryDistance) {
        // Same exclusion zone as the final fades: no pillars outside the territory or within 14 of
        // the corridor center.
        if (territoryDistance <= 0.0D
                || corridorCenterDistance <= 14.0D) {
            return 0.0D;
        }

        List<Pillar> pillars =
                cache.get(owner.id());

        if (pillars == null) {
            if (cache.size() >= MAX_CACHED_CANYONS) {
                cache.clear();
            }

            // computeIfAbsent stores a single list for the id even when several threads ask for it
            // at once.
            pillars =
                    cache.computeIfAbsent(
                            owner.id(),
                            ignored -> plan(owner, plan));
        }

        double strongest = 0.0D;

        for (Pillar pillar : pillars) {
            double dx = x - pillar.x();
            double dz = z - pillar.z();

            // bound is the larger radius, so a point outside this square is outside the pillar at
            // any rotation.
            if (Math.abs(dx) > pillar.bound()
                    || Math.abs(dz) > pillar.bound()) {
                continue;
            }

            // Rotates the offset into the pillar's own axes, using the cosine and sine stored when
            // it was planned.
            double along =
                    dx * pillar.cosine()
                            + dz * pillar.sine();

            double across =
                    -dx * pillar.sine()
                            + dz * pillar.cosine();

            double normalized =
                    Math.sqrt(
                            square(
                                    along
                                            / pillar.radiusX())
                                    + square(
                                    across
                                            / pillar.radiusZ()));

            if (normalized >= 1.0D) {
                continue;
            }

            // Flat top out to 38% of the radius, easing to 0 at the rim.
            double body =
                    1.0D
                            - smoothStep(
                            0.38D,
                            1.0D,
                            normalized);

            // Adds up to 1.5 of noise, seeded by the pillar's own seed, so pillar tops are uneven.
            double crown =
                    noise(
                            pillar.seed() ^ 0x6a4L,
                            x,
                            z,
                            17.0D)
                            * 1.5D;

            // Clamped at zero so a negative crown can't produce a negative height.
            double height =
                    Math.max(
                            0.0D,
                            (pillar.height() + crown)
                                    * body);

            strongest =
                    Math.max(strongest, height);
        }

        // Fades to 0 as corridor-center distance drops from 26 to 14 and as territory distance
        // drops from 32 to 0.
        return strongest
                * smoothStep(
                14.0D,
                26.0D,
                corridorCenterDistance)
                * smoothStep(
                0.0D,
                32.0D,
                territoryDistance);
    }

    private List<Pillar> plan(
            CanyonOwnerPlanner.CanyonOwner owner,
            CanyonLayoutPlanner.CanyonPlan layout) {
        // The slot range covers the owner's center plus or minus reach. Diameter 200 gives reach
        // 172; with center 0, slots run from floor(-2.87) = -3 to 2 on each axis, so 36 slots are
        // tried.
        double reach =
                owner.diameter() * 0.66D
                        + 40.0D;

        int firstX =
                (int) Math.floor(
                        (owner.centerX() - reach)
                                / GRID_SIZE);

        int lastX =
                (int) Math.floor(
                        (owner.centerX() + reach)
                                / GRID_SIZE);

        int firstZ =
                (int) Math.floor(
                        (owner.centerZ() - reach)
                                / GRID_SIZE);

        int lastZ =
                (int) Math.floor(
                        (owner.centerZ() + reach)
                                / GRID_SIZE);

        List<Pillar> planned =
                new ArrayList<>();

        for (int slotX = firstX;
             slotX <= lastX;
             slotX++) {
            for (int slotZ = firstZ;
                 slotZ <= lastZ;
                 slotZ++) {

                // Seeded from the owner seed and slot indices, so replanning the same owner gives
                // the same pillars.
                long seed =
                        mix(
                                owner.seed()
                                        ^ (slotX * 341873128712L)
                                        ^ (slotZ * 132897987541L)
                                        ^ 0x5011a45L);

                // About 70% of slots get a candidate.
                if (unit(seed, 1000L)
                        >= SPAWN_CHANCE) {
                    continue;
                }

                double x =
                        slotX * (double) GRID_SIZE
                                + unit(seed, 1100L)
                                * GRID_SIZE;

                double z =
                        slotZ * (double) GRID_SIZE
                                + unit(seed, 1200L)
                                * GRID_SIZE;

                // Base radius is 10 to 24; radiusX is 0.78 to 1.24 times it, so the pillar is oval
                // along one axis.
                double radius =
                        10.0D
                                + unit(seed, 1300L)
                                * 14.0D;

                double radiusX =
                        radius
                                * (0.78D
                                + unit(seed, 1400L)
                                * 0.46D);

                double radiusZ =
                        radius;

                double bound =
                        Math.max(
                                radiusX,
                                radiusZ);

                /*
                 * Extra clearance kept between the pillar and the wall.
                 */
                double wallGap =
                        3.0D
                                + unit(seed, 1500L)
                                * 5.0D;

                // The checks below use only the geometry at the candidate's center.
                CanyonGeometryField.GeometrySample
                        atCenter =
                        geometry.sample(
                                layout,
                                x,
                                z,
                                0.0D);

                // Rejects candidates whose center is closer than bound + 12 to the territory edge,
                // or closer than bound + 14 to the corridor center.
                if (atCenter.territorySignedDistance()
                        < bound + 12.0D
                        || atCenter.corridorCenterDistance()
                        < bound + 14.0D) {
                    continue;
                }

                // Sets the wanted wall distance for the center. Bound 20 and wallGap 5 give -34,
                // and the next check then accepts wall distances from -43 to -25.
                double targetDistance =
                        -(
                                bound
                                        + 9.0D
                                        + wallGap);

                if (Math.abs(
                        atCenter.wallSignedDistance()
                                - targetDistance)
                        > 9.0D) {
                    continue;
                }

                // Half a turn covers every orientation because the ellipse is symmetric.
                double angle =
                        unit(seed, 1600L)
                                * Math.PI;

                // Heights range from 15 to 42 before crown noise.
                double height =
                        15.0D
                                + unit(seed, 1800L)
                                * 27.0D;

                planned.add(
                        new Pillar(
                                seed,
                                x,
                                z,
                                radiusX,
                                radiusZ,
                                bound,
                                Math.cos(angle),
                                Math.sin(angle),
                                height));
            }
        }

        // Stored as an unmodifiable copy, so callers can't alter the shared cached list.
        return List.copyOf(planned);
    }

    private static double noise(
            long seed,
            double x,
            double z,
            double scale) {
        double gx = x / scale;
        double gz = z / scale;

        int x0 = (int) Math.floor(gx);
        int z0 = (int) Math.floor(gz);

        double tx =
                smooth(gx - x0);

        double tz =
                smooth(gz - z0);

        double low =
                lerp(
                        random(seed, x0, z0),
                        random(seed, x0 + 1, z0),
                        tx);

        double high =
                lerp(
                        random(seed, x0, z0 + 1),
                        random(
                                seed,
                                x0 + 1,
                                z0 + 1),
                        tx);

        return lerp(low, high, tz);
    }

    private static double random(
            long seed,
            int x,
            int z) {
        long value =
                mix(
                        seed
                                ^ (x * 341873128712L)
                                ^ (z * 132897987541L));

        return ((value >>> 11)
                * (1.0D / (1L << 53)))
                * 2.0D
                - 1.0D;
    }

    private static double unit(
            long seed,
            long salt) {
        long value =
                mix(
                        seed
                                ^ (salt
                                * 42317861L));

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
        double t =
                Math.max(
                        0.0D,
                        Math.min(
                                1.0D,
                                (value - minimum)
                                        / (maximum
                                        - minimum)));

        return smooth(t);
    }

    private static double lerp(
            double a,
            double b,
            double t) {
        return a + (b - a) * t;
    }

    private static double square(
            double value) {
        return value * value;
    }

    /**
     * Holds per-pillar values computed once: bound for quick rejection, the cosine and sine of its
     * rotation, and the seed for its crown noise.
     */
    private record Pillar(
            long seed,
            double x,
            double z,
            double radiusX,
            double radiusZ,
            double bound,
            double cosine,
            double sine,
            double height) {
    }
}

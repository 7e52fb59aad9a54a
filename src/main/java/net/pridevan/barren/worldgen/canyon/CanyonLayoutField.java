/*
 * Computes signed distances for one canyon plan at a horizontal position, negative inside a
 * region. The territory distance comes from CanyonTerritoryField. Each route is a chain of
 * capsules whose half-width varies linearly along each segment, and the nearest two routes are
 * merged with a smooth minimum. The rock distance is the smaller of the territory and corridor
 * distances. Each thread caches the segment arrays of the last plan object it was given.
 */
package net.pridevan.barren.worldgen.canyon;

/**
 * Evaluates the rock territory and blended corridor field for one canyon owner.
 *
 * <p>The sampler keeps only the most recently requested plan per thread, with
 * its routes prepared as segment arrays so repeated samples avoid recomputing
 * segment data.
 */
public final class CanyonLayoutField {
    /**
     * Routes whose distances are within 38 blocks of each other get a rounded fillet where they
     * meet.
     */
    private static final double JUNCTION_BLEND = 38.0;

    private final CanyonTerritoryField territory = new CanyonTerritoryField();
    /**
     * ThreadLocal gives each worker thread its own cache, so concurrent sampling needs no locking.
     */
    private final ThreadLocal<PreparedPlan> lastPlan = new ThreadLocal<>();

    /** Samples all signed-distance fields for one horizontal position. */
    public LayoutSample sample(
            CanyonLayoutPlanner.CanyonPlan plan,
            double x,
            double z
    ) {
        PreparedPlan prepared = lastPlan.get();
        // The comparison is by identity, so a different plan object rebuilds the cache even if it
        // has equal contents.
        if (prepared == null || prepared.plan() != plan) {
            prepared = prepare(plan);
            lastPlan.set(prepared);
        }

        double territoryDistance = territory.signedDistance(plan.owner(), x, z);
        double corridorDistance = Double.POSITIVE_INFINITY;
        double secondDistance = Double.POSITIVE_INFINITY;
        double centerDistance = Double.POSITIVE_INFINITY;
        for (PreparedSegment[] route : prepared.routes()) {
            double routeDistance = Double.POSITIVE_INFINITY;
            for (PreparedSegment segment : route) {
                CanyonLayoutPlanner.TrackPoint start = segment.start();
                double stepX = segment.vx();
                double stepZ = segment.vz();
                // Projecting onto the segment and clamping to [0, 1] finds the nearest point on
                // the segment, including its end caps.
                double projection = (
                        (x - start.x()) * stepX + (z - start.z()) * stepZ
                ) / segment.squaredLength();
                double clamped = Math.max(0.0, Math.min(1.0, projection));
                double deltaX = x - start.x() - clamped * stepX;
                double deltaZ = z - start.z() - clamped * stepZ;
                double centerline = Math.hypot(deltaX, deltaZ);
                // For example, half-widths 10 and 16 at a projection of 0.5 give 13, and a
                // centerline distance of 20 then gives an edge distance of 7.
                double halfWidth = start.halfWidth()
                        + clamped * segment.widthDifference();
                double edgeDistance = centerline - halfWidth;
                // The center distance is a hard minimum over every segment of every route and is
                // never blended.
                centerDistance = Math.min(centerDistance, centerline);
                routeDistance = Math.min(routeDistance, edgeDistance);
            }

            // Segments within a route merge by hard minimum, and only the two smallest route
            // distances are kept for blending.
            if (routeDistance < corridorDistance) {
                secondDistance = corridorDistance;
                corridorDistance = routeDistance;
            } else if (routeDistance < secondDistance) {
                secondDistance = routeDistance;
            }
        }

        // The blend is skipped when fewer than two routes were seen. With no routes the corridor
        // distance stays infinite and rock equals territory.
        if (Double.isFinite(secondDistance)) {
            corridorDistance = smoothMinimum(
                    corridorDistance,
                    secondDistance,
                    JUNCTION_BLEND
            );
        }
        double rock = Math.min(territoryDistance, corridorDistance);
        return new LayoutSample(
                territoryDistance,
                centerDistance,
                corridorDistance,
                rock
        );
    }

    private static PreparedPlan prepare(CanyonLayoutPlanner.CanyonPlan plan) {
        PreparedSegment[][] routes = new PreparedSegment[plan.routes().size()][];
        int routeIndex = 0;
        for (CanyonLayoutPlanner.Route route : plan.routes()) {
            // A route with fewer than two points gets an empty array, which contributes an
            // infinite distance.
            PreparedSegment[] segments = new PreparedSegment[
                    Math.max(0, route.points().size() - 1)
            ];
            for (int index = 1; index < route.points().size(); index++) {
                CanyonLayoutPlanner.TrackPoint start =
                        route.points().get(index - 1);
                CanyonLayoutPlanner.TrackPoint end = route.points().get(index);
                double stepX = end.x() - start.x();
                double stepZ = end.z() - start.z();
                segments[index - 1] = new PreparedSegment(
                        start,
                        stepX,
                        stepZ,
                        stepX * stepX + stepZ * stepZ,
                        end.halfWidth() - start.halfWidth()
                );
            }
            routes[routeIndex++] = segments;
        }
        return new PreparedPlan(plan, routes);
    }

    /** Route data prepared for one plan. */
    private record PreparedPlan(
            CanyonLayoutPlanner.CanyonPlan plan,
            PreparedSegment[][] routes
    ) {
    }

    /** Precomputed directed corridor segment. */
    private record PreparedSegment(
            CanyonLayoutPlanner.TrackPoint start,
            double vx,
            double vz,
            double squaredLength,
            double widthDifference
    ) {
    }

    /**
     * Polynomial smooth minimum: when the two inputs differ by at least blendDistance this is a
     * plain minimum. For example, 5 and 5 give 5 - 9.5 = -4.5, while 5 and 24 give 5 - 0.25² × 38
     * × 0.25 ≈ 2.63.
     */
    private static double smoothMinimum(
            double firstDistance,
            double secondDistance,
            double blendDistance
    ) {
        double mix = Math.max(
                blendDistance - Math.abs(firstDistance - secondDistance),
                0.0
        ) / blendDistance;
        return Math.min(firstDistance, secondDistance)
                - mix * mix * blendDistance * 0.25;
    }

    /** Read-only distances in blocks from both rock boundaries. */
    public record LayoutSample(
            double territorySignedDistance,
            double corridorCenterDistance,
            double corridorEdgeSignedDistance,
            double rockSignedDistance
    ) {
    }
}

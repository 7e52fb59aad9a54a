/*
 * Plans the canyon network for one owner territory by scattering interior nodes, linking them with
 * a shortest-edge spanning tree plus a few extra loop routes, and then cutting entrance routes
 * from spread-out boundary points to the nearest node. Each route is a polyline of track points
 * that carry a corridor half-width; the line bows sideways and widens deeper inside the territory.
 * Every random choice comes from the owner's seed through unit(), using a fixed discriminator
 * offset for each purpose. Finished plans are cached by owner id, and the whole cache is dropped
 * once it reaches 256 entries.
 */
package net.pridevan.barren.worldgen.canyon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class CanyonLayoutPlanner {
    private static final int MAX_CACHED = 256;
    private static final int CANDIDATES_PER_NODE = 80;
    private static final int SEGMENTS_PER_ROUTE = 14;
    private static final double CENTRAL_WIDTH_FADE_START = 0.10;
    private static final double CENTRAL_WIDTH_FADE_END = 0.27;

    private final BarrenWorldgenConfig.CanyonSettings settings;
    private final CanyonTerritoryField territory = new CanyonTerritoryField();
    private final ConcurrentMap<Long, CanyonPlan> cache = new ConcurrentHashMap<>();

    public CanyonLayoutPlanner(BarrenWorldgenConfig.CanyonSettings settings) { this.settings = Objects.requireNonNull(settings); }
    public CanyonPlan planFor(CanyonOwnerPlanner.CanyonOwner owner) {
        // Clearing everything at the cap keeps memory bounded without tracking any eviction order.
        // A dropped plan is simply rebuilt the next time it is requested.
        if (cache.size() >= MAX_CACHED) cache.clear();
        return cache.computeIfAbsent(owner.id(), ignored -> build(owner));
    }

    private CanyonPlan build(CanyonOwnerPlanner.CanyonOwner owner) {
        // Maps diameters from 800 to 2400 onto 0..1. For example, a diameter of 1600 gives 0.5 and
        // therefore 7 + 5 = 12 nodes, so the node count ranges from 7 to 17.
        double size = clamp((owner.diameter() - 800.0) / 1600.0);
        int nodeCount = 7 + (int) Math.round(size * 10.0);
        List<Node> nodes = placeNodes(owner, nodeCount);
        List<Route> routes = new ArrayList<>();
        Set<Long> connected = new HashSet<>();

        // Prim's algorithm: node 0 seeds the tree. Each pass adds the shortest squared-distance
        // edge from a tree node to a node outside the tree, so nodeCount - 1 routes reach every
        // node.
        boolean[] inTree = new boolean[nodeCount];
        inTree[0] = true;
        for (int added = 1; added < nodeCount; added++) {
            int bestA = -1;
            int bestB = -1;
            double best = Double.POSITIVE_INFINITY;
            for (int a = 0; a < nodeCount; a++) {
                if (!inTree[a]) continue;
                for (int b = 0; b < nodeCount; b++) {
                    if (inTree[b]) continue;
                    double distance = squared(nodes.get(a), nodes.get(b));
                    if (distance < best) { best = distance; bestA = a; bestB = b; }
                }
            }
            routes.add(connect(owner, routes.size(), nodes.get(bestA), nodes.get(bestB)));
            // Pairs are stored order-free so the loop pass below never re-adds a tree edge.
            connected.add(pair(bestA, bestB));
            inTree[bestB] = true;
        }

        // A diameter of 1500, for example, falls in the second band and gets 4 extra loops.
        int extraLoops = owner.diameter() < 1150.0 ? 2 : owner.diameter() < 1750.0 ? 4 : owner.diameter() < 2100.0 ? 6 : 8;
        for (int loop = 0; loop < extraLoops; loop++) {
            int bestA = -1;
            int bestB = -1;
            double best = Double.POSITIVE_INFINITY;
            for (int a = 0; a < nodeCount; a++) {
                for (int b = a + 1; b < nodeCount; b++) {
                    if (connected.contains(pair(a, b))) continue;
                    double distance = squared(nodes.get(a), nodes.get(b));
                    // Only pairs between 20% and 40% of the diameter apart qualify, compared as
                    // squares. If no pair qualifies, bestA stays -1 and that loop adds nothing.
                    if (distance < Math.pow(owner.diameter() * 0.20, 2)) continue;
                    if (distance > Math.pow(owner.diameter() * 0.40, 2)) continue;
                    // A random factor of 0.85 to 1.15 scales the distance, so the closest
                    // qualifying pair does not always win.
                    double score = distance * (0.85 + 0.3 * unit(owner.seed(), 20000L + loop * 200L + a * 17L + b));
                    if (score < best) { best = score; bestA = a; bestB = b; }
                }
            }
            if (bestA >= 0) {
                routes.add(connect(owner, routes.size(), nodes.get(bestA), nodes.get(bestB)));
                connected.add(pair(bestA, bestB));
            }
        }

        double perimeter = Math.PI * owner.diameter();
        // The perimeter of a circle with the owner's diameter is divided by the spacing limits.
        // With spacings of 400 and 800 and a diameter of 1000 (perimeter about 3142), the minimum
        // is ceil(3.93) = 4 and the maximum is floor(7.85) = 7.
        int minimumMouths = (int) Math.ceil(perimeter / settings.maximumEntranceSpacing());
        int maximumMouths = Math.max(minimumMouths, (int) Math.floor(perimeter / settings.minimumEntranceSpacing()));
        int mouthCount = minimumMouths + (int) Math.floor(unit(owner.seed(), 401L) * (maximumMouths - minimumMouths + 1));
        double phase = unit(owner.seed(), 400L) * Math.PI * 2.0;
        // Mouths sit 2π/n apart, and each can shift by at most 1.2/n. Two neighbours therefore
        // move toward each other by at most 2.4/n, which is less than 6.28/n, so they can never
        // swap order; the 0.18 cap only matters when there are few mouths.
        double jitter = Math.min(0.18, 1.2 / mouthCount);
        List<Entrance> entrances = new ArrayList<>();
        for (int mouth = 0; mouth < mouthCount; mouth++) {
            double angle = phase + Math.PI * 2.0 * mouth / mouthCount + (unit(owner.seed(), 500L + mouth) * 2.0 - 1.0) * jitter;
            double unitX = Math.cos(angle);
            double unitZ = Math.sin(angle);
            CanyonTerritoryField.Point boundary = territory.boundaryAt(owner, unitX, unitZ);
            CanyonTerritoryField.Point normal = territory.outwardNormal(owner, boundary);
            // On an exact distance tie, the earlier node is kept.
            int nearest = 0;
            double nearestDistance = Double.POSITIVE_INFINITY;
            for (Node node : nodes) {
                double distance = Math.hypot(node.x() - boundary.x(), node.z() - boundary.z());
                if (distance < nearestDistance) { nearestDistance = distance; nearest = node.index(); }
            }
            // Mouth width falls between 86 and 114.
            double width = 86.0 + 28.0 * unit(owner.seed(), 600L + mouth);
            // routeIndex is taken before the add, so it equals this route's position in the routes
            // list, which is what Entrance.routeIndex refers to.
            int routeIndex = routes.size();
            Route route = entranceRoute(owner, routeIndex, nodes.get(nearest), boundary, normal, width);
            routes.add(route);
            entrances.add(new Entrance(mouth, boundary.x(), boundary.z(), normal.x(), normal.z(), width, nearest, routeIndex));
        }
        return new CanyonPlan(owner, List.copyOf(nodes), List.copyOf(routes), List.copyOf(entrances));
    }

    private List<Node> placeNodes(CanyonOwnerPlanner.CanyonOwner owner, int nodeCount) {
        List<Node> nodes = new ArrayList<>();
        // For example, a diameter of 1600 with 12 nodes gives 1600 / 3.46 * 0.37 ≈ 171, and the
        // floor is 100.
        double minimumSpacing = Math.max(100.0, owner.diameter() / Math.sqrt(nodeCount) * 0.37);
        double angle = unit(owner.seed(), 700L) * Math.PI * 2.0;
        // Node 0 is placed 7% of the diameter from the centre, at a seeded angle.
        nodes.add(new Node(0, owner.centerX() + owner.diameter() * 0.07 * Math.cos(angle), owner.centerZ() + owner.diameter() * 0.07 * Math.sin(angle)));
        for (int index = 1; index < nodeCount; index++) {
            double bestScore = Double.NEGATIVE_INFINITY;
            double bestX = owner.centerX();
            double bestZ = owner.centerZ();
            for (int candidate = 0; candidate < CANDIDATES_PER_NODE; candidate++) {
                // Each candidate uses two consecutive discriminators, and each node index gets a
                // block of 160, so the streams for different nodes and candidates never overlap.
                long base = 1000L + index * CANDIDATES_PER_NODE * 2L + candidate * 2L;
                double candidateAngle = unit(owner.seed(), base) * Math.PI * 2.0;
                // Taking the square root of the random value spreads candidates evenly by area
                // over a disc of radius 0.42 × diameter, instead of bunching them at the centre.
                double radius = Math.sqrt(unit(owner.seed(), base + 1)) * owner.diameter() * 0.42;
                double x = owner.centerX() + radius * Math.cos(candidateAngle);
                double z = owner.centerZ() + radius * Math.sin(candidateAngle);
                double boundaryDistance = territory.signedDistance(owner, x, z);
                if (boundaryDistance < 85.0) continue;
                double nearestNode = Double.POSITIVE_INFINITY;
                for (Node node : nodes) nearestNode = Math.min(nearestNode, Math.hypot(x - node.x(), z - node.z()));
                if (nearestNode < minimumSpacing) continue;
                // The score is the smaller of the nearest-node distance and 1.8× the boundary
                // distance, scaled by a random 0.78 to 1.22. Best-of-80 sampling therefore pushes
                // nodes away from each other and from the edge.
                double score = Math.min(nearestNode, boundaryDistance * 1.8) * (0.78 + 0.44 * unit(owner.seed(), 50000L + base));
                if (score > bestScore) { bestScore = score; bestX = x; bestZ = z; }
            }
            // An accepted candidate has positive distances, so bestScore stays negative infinity
            // only when all 80 candidates were rejected.
            if (bestScore < 0.0) throw new IllegalStateException("No room for canyon node " + index + " in owner " + owner.id());
            nodes.add(new Node(index, bestX, bestZ));
        }
        return nodes;
    }

    private Route connect(CanyonOwnerPlanner.CanyonOwner owner, int index, Node a, Node b) {
        // The base half-width is interpolated between the configured minimum and maximum, with one
        // seeded value per route index.
        double baseHalf = settings.minimumCorridorHalfWidth() + (settings.maximumCorridorHalfWidth() - settings.minimumCorridorHalfWidth()) * unit(owner.seed(), 100000L + index);
        return curvedRoute(owner, index, a.x(), a.z(), b.x(), b.z(), baseHalf, baseHalf, false);
    }

    private Route entranceRoute(CanyonOwnerPlanner.CanyonOwner owner, int index, Node start, CanyonTerritoryField.Point boundary, CanyonTerritoryField.Point normal, double mouthWidth) {
        // The curved part stops 45 blocks inside the boundary, against the outward normal. Two
        // straight points then run to the boundary and 55 blocks beyond it at the full half-mouth
        // width, so the opening extends past the edge.
        CanyonTerritoryField.Point shoulder = new CanyonTerritoryField.Point(boundary.x() - normal.x() * 45.0, boundary.z() - normal.z() * 45.0);
        // The route starts at 37% of the mouth width, capped at 38, and widens to half the mouth
        // width at the shoulder.
        Route inside = curvedRoute(owner, index, start.x(), start.z(), shoulder.x(), shoulder.z(), Math.min(38.0, mouthWidth * 0.37), mouthWidth * 0.5, true);
        List<TrackPoint> points = new ArrayList<>(inside.points());
        points.add(new TrackPoint(boundary.x(), boundary.z(), mouthWidth * 0.5));
        points.add(new TrackPoint(boundary.x() + normal.x() * 55.0, boundary.z() + normal.z() * 55.0, mouthWidth * 0.5));
        return new Route(index, List.copyOf(points));
    }

    private Route curvedRoute(CanyonOwnerPlanner.CanyonOwner owner, int index, double ax, double az, double bx, double bz, double startHalf, double endHalf, boolean entrance) {
        double length = Math.hypot(bx - ax, bz - az);
        // This is the unit vector perpendicular to the chord, along which the offset shifts each
        // point.
        double sideX = -(bz - az) / length;
        double sideZ = (bx - ax) / length;
        // Bow is at most ±80 or 15% of the length, and twist is at most ±25 or 6%. Both are
        // multiplied by sines that are zero at t = 0 and t = 1, so the endpoints stay exactly on
        // the nodes.
        double bow = (unit(owner.seed(), 110000L + index) * 2.0 - 1.0) * Math.min(80.0, length * 0.15);
        double twist = (unit(owner.seed(), 120000L + index) * 2.0 - 1.0) * Math.min(25.0, length * 0.06);
        double variationPhase = unit(owner.seed(), 130000L + index) * Math.PI * 2.0;
        double floorVariationPhase = unit(owner.seed(), 140000L + index) * Math.PI * 2.0;
        double floorVariationAmount = 0.45 + 0.55 * unit(owner.seed(), 150000L + index);
        List<TrackPoint> points = new ArrayList<>(SEGMENTS_PER_ROUTE + 1);
        for (int step = 0; step <= SEGMENTS_PER_ROUTE; step++) {
            double t = step / (double) SEGMENTS_PER_ROUTE;
            double offset = bow * Math.sin(Math.PI * t) + twist * Math.sin(Math.PI * 2.0 * t);
            double halfWidth = startHalf + (endHalf - startHalf) * t;
            double x = ax + (bx - ax) * t + sideX * offset;
            double z = az + (bz - az) * t + sideZ * offset;
            if (!entrance) {
                // Adds a ±20% wobble that fades to nothing at both endpoints through sin(πt).
                halfWidth *= 1.0 + 0.20 * Math.sin(Math.PI * 2.0 * t + variationPhase) * Math.sin(Math.PI * t);
                // This ratio is 0 until the signed distance reaches 10% of the diameter and 1 from
                // 27% inward. For a diameter of 1000, that is 100 and 270.
                double ownerDistanceRatio = smoothStep(owner.diameter() * CENTRAL_WIDTH_FADE_START, owner.diameter() * CENTRAL_WIDTH_FADE_END, territory.signedDistance(owner, x, z));

                // Corridors broaden the deeper they lie inside the owner's territory.
                double wave = 0.25 + 0.75 * (0.5 + 0.5 * Math.sin(Math.PI * 2.0 * t + floorVariationPhase));
                // The wave ranges from 0.25 to 1.0. With a ratio of 1, an amount of 0.6 and a wave
                // of 0.5, the half-width is multiplied by 1.3.
                halfWidth *= 1.0 + ownerDistanceRatio * floorVariationAmount * wave;
            }
            // Entrance routes are clamped to the configured minimum half-width as well.
            points.add(new TrackPoint(x, z, Math.max(settings.minimumCorridorHalfWidth(), halfWidth)));
        }
        return new Route(index, List.copyOf(points));
    }

    private static double squared(Node a, Node b) { return Math.pow(a.x() - b.x(), 2) + Math.pow(a.z() - b.z(), 2); }
    /**
     * The smaller index goes in the high 32 bits and the larger in the low bits, so (a, b) and (b,
     * a) produce the same key.
     */
    private static long pair(int a, int b) { return ((long) Math.min(a, b) << 32) | Math.max(a, b); }
    private static double unit(long seed, long discriminator) { return CanyonTerritoryField.unit(seed, discriminator); }
    private static double clamp(double value) { return Math.max(0.0, Math.min(1.0, value)); }
    /**
     * This is the cubic Hermite ease: 0 below edge0, 1 above edge1 and smooth in between.
     */
    private static double smoothStep(double edge0, double edge1, double value) { double t = clamp((value - edge0) / (edge1 - edge0)); return t * t * (3.0 - 2.0 * t); }

    public record Node(int index, double x, double z) {}
    public record TrackPoint(double x, double z, double halfWidth) {}
    public record Route(int index, List<TrackPoint> points) {}
    /**
     * outwardX and outwardZ hold the boundary normal, and interiorNodeIndex is the node this
     * mouth's route starts from.
     */
    public record Entrance(int index, double x, double z, double outwardX, double outwardZ, double width, int interiorNodeIndex, int routeIndex) {}
    public record CanyonPlan(CanyonOwnerPlanner.CanyonOwner owner, List<Node> nodes, List<Route> routes, List<Entrance> entrances) {}
}

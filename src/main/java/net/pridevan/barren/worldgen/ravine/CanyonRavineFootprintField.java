/*
 * Computes a canyon's ravine footprint as a signed distance: positive inside an arm, negative
 * outside, with -10000 when no arm is near. Each call to sample goes through the arms. For each
 * arm whose box plus margin contains the point, it takes the best capsule distance over the route
 * segments and merges in a rounded polygonal end cap. It then subtracts bank cuts, adds
 * canyon-wide noise, and keeps the best arm's data with a few values taken over all arms. prepare
 * turns the arms into PreparedArm records with seeded shape parameters once per owner id and
 * caches them. Arms passed later for an id that is already cached are not read again. halfWidth
 * supplies the width at any distance along an arm.
 */
package net.pridevan.barren.worldgen.ravine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Signed distance footprint of a canyon's ravine arms, with varying width, rounded polygonal ends
 * and cuts into the banks.
 */
public final class CanyonRavineFootprintField {
    /**
     * This is the distance along an arm over which the width moves from the entrance width to the
     * natural width. Over the same distance, bodyWidthMultiplier is phased in.
     */
    private static final double WIDTH_BLEND_LENGTH = 150.0;
    /**
     * These box margins skip arms and segments that are too far away to matter. They are wide
     * enough to cover the end cap's 900-block reach.
     */
    private static final double SEARCH_MARGIN = 900.0;
    private static final double SEGMENT_SEARCH_MARGIN = 600.0;
    /**
     * When this count is reached, the whole cache is cleared before the new canyon is added.
     */
    private static final int MAX_CACHED_CANYONS = 256;

    private final double bodyWidthMultiplier;

    public CanyonRavineFootprintField(BarrenWorldgenConfig.CanyonSettings settings) {
        bodyWidthMultiplier = Objects.requireNonNull(settings).ravineWidthMultiplier();
    }
    private final ConcurrentMap<Long, List<PreparedArm>> cache = new ConcurrentHashMap<>();


    /**
     * With no arms, sample returns the -10000 sentinel with entrance index -1. The same values
     * come back when every arm is skipped by the box test.
     */
    public FootprintSample sample(CanyonOwnerPlanner.CanyonOwner owner,
            List<CanyonRavinePlanner.RavineArm> arms, double x, double z) {
        if (arms.isEmpty()) {
            return new FootprintSample(-10000.0, -1, 0.0, 0, 0.0, 0.0, 0.0);
        }
        List<PreparedArm> prepared = cache.get(owner.id());
        if (prepared == null) {
            if (cache.size() >= MAX_CACHED_CANYONS) cache.clear();
            // computeIfAbsent lets concurrent callers for the same id share one prepared list.
            prepared = cache.computeIfAbsent(owner.id(), ignored -> prepare(arms));
        }

        double localVariation = 0.0;
        double rimVariation = 0.0;
        boolean variationReady = false;
        double best = -10000.0;
        int bestEntranceIndex = -1;
        double bestAlongDistance = 0.0;
        double bestHalfWidth = 0.0;
        int overlaps = 0;
        double bestDescent = 0.0;
        double bestEntryBlend = 0.0;
        for (PreparedArm arm : prepared) {
            if (x < arm.minX - SEARCH_MARGIN || x > arm.maxX + SEARCH_MARGIN
                    || z < arm.minZ - SEARCH_MARGIN || z > arm.maxZ + SEARCH_MARGIN) {
                continue;
            }
            // The variation is computed at most once per call, and only when some arm is near.
            // Every arm then receives the same offset: localVariation spans ±20 and rimVariation
            // spans ±7.4.
            if (!variationReady) {
                // These depend only on the canyon seed and floor position.
                localVariation = noise(owner.seed() ^ 0x548e2d4a59b41ce7L, x, z, 185.0) * 12.0
                        + noise(owner.seed() ^ 0xf57a3e1269cbd480L, x, z, 53.0) * 6.0
                        + noise(owner.seed() ^ 0xb4285c0ed6a17f93L, x, z, 17.0) * 2.0;
                rimVariation = noise(owner.seed() ^ 0x5a18c3e970d42b6fL, x, z, 34.0) * 4.5
                        + noise(owner.seed() ^ 0x90bf62c7e41d53a8L, x, z, 12.0) * 2.2
                        + noise(owner.seed() ^ 0x1ec95d308ab427f6L, x, z, 6.0) * 0.7;
                variationReady = true;
            }
            double signed = -10000.0;
            double width = 0.0;
            double wallSide = 0.0;
            double routeDistance = 0.0;
            // along is the projection of the offset from the arm start onto its forward vector,
            // clamped to [0, length]. It is a straight-line distance, not a distance along the
            // route.
            double along = clamp((x - arm.startX) * arm.forwardX
                    + (z - arm.startZ) * arm.forwardZ, 0.0, arm.length);
            for (Segment segment : arm.segments) {
                if (x < segment.minX - SEGMENT_SEARCH_MARGIN || x > segment.maxX + SEGMENT_SEARCH_MARGIN
                        || z < segment.minZ - SEGMENT_SEARCH_MARGIN || z > segment.maxZ + SEGMENT_SEARCH_MARGIN) {
                    continue;
                }
                double dx = segment.end.x() - segment.start.x();
                double dz = segment.end.z() - segment.start.z();
                double lengthSquared = dx * dx + dz * dz;
                // Segments shorter than 0.01 blocks are skipped, which avoids dividing by a
                // near-zero length.
                if (lengthSquared < 0.0001) {
                    continue;
                }
                double t = clamp(((x - segment.start.x()) * dx
                        + (z - segment.start.z()) * dz) / lengthSquared, 0.0, 1.0);
                double px = segment.start.x() + dx * t;
                double pz = segment.start.z() + dz * t;
                // Interpolating the route distances means the width follows the distance travelled
                // along the route.
                double segmentAlong = lerp(segment.start.distance(), segment.end.distance(), t);
                double localWidth = halfWidth(arm, segmentAlong);
                // Half width minus distance to the centreline: with a half width of 60, a point 45
                // away scores 15, and a point 80 away scores -20.
                double candidate = localWidth - Math.hypot(x - px, z - pz);
                if (candidate > signed) {
                    signed = candidate;
                    width = localWidth;
                    // The sign of the cross product tells which side of the segment the point is
                    // on, matching the WallCut sides of ±1. A point exactly on the line gets 0,
                    // and no cut applies to it.
                    double cross = dx * (z - pz) - dz * (x - px);
                    wallSide = Math.signum(cross);
                    routeDistance = Math.hypot(x - px, z - pz);
                }
            }
            double endOffsetX = x - arm.endX;
            double endOffsetZ = z - arm.endZ;
            if (endOffsetX * endOffsetX + endOffsetZ * endOffsetZ < 900.0 * 900.0) {
                double endAlong = endOffsetX * arm.forwardX + endOffsetZ * arm.forwardZ;
                double endSide = -endOffsetX * arm.forwardZ + endOffsetZ * arm.forwardX;
                // The offset is scaled by the arm's end proportions. Dividing by polygonRadius
                // stretches the distance between corners, so the cap is a rounded polygon whose
                // circumradius is the end half width. endLobes adds three angular bulges that fade
                // in over the first 22 scaled units.
                double elliptical = Math.hypot(endAlong / arm.endLengthScale,
                        endSide / arm.endBreadthScale);
                double endAngle = Math.atan2(endSide, endAlong);
                double endLobes = arm.endLobeStrength * Math.sin(endAngle * 3.0 + arm.endPhase)
                        * smoothStep(0.0, 22.0, elliptical);
                double polygonTerminal = halfWidth(arm, arm.length)
                        - elliptical / polygonRadius(endAngle, arm.endCorners, arm.endPhase) + endLobes;
                // A smooth maximum joins the cap to the body without a crease.
                signed = smoothMaximum(signed, polygonTerminal, 9.0);
            }
            double bankCut = 0.0;
            for (WallCut cut : arm.wallCuts) {
                if (wallSide != cut.side) continue;
                // The cut has a triangular profile: full depth at its centre, falling to zero
                // halfLength away on either side.
                double triangle = Math.max(0.0, 1.0 - Math.abs(along - cut.center) / cut.halfLength);
                bankCut = Math.max(bankCut, cut.depth * triangle);
            }
            // The envelope is zero before along 130 and within 95 of the end, and full from 190 to
            // length - 170.
            double cutEnvelope = smoothStep(130.0, 190.0, along)
                    * (1.0 - smoothStep(arm.length - 170.0, arm.length - 95.0, along));
            // Cuts fade in between 16 and 36 blocks from the route, so they bite into the banks
            // and leave the centreline alone.
            signed -= bankCut * cutEnvelope * smoothStep(16.0, 36.0, routeDistance);
            double featured = signed + localVariation
                    + rimVariation * smoothStep(40.0, 155.0, along);
            // overlaps counts how many arms contain the point, so values above 1 mark junctions.
            if (featured >= 0.0) overlaps++;
            // This reaches 1 only when the point is inside an arm and at least 260 along it.
            bestDescent = Math.max(bestDescent, smoothStep(-18.0, 0.0, featured)
                    * smoothStep(0.0, 260.0, along));
            // This is taken over all arms, not just the winning one. It is 0 at featured ≤ -300
            // and 1 at featured ≥ -50.
            bestEntryBlend = Math.max(bestEntryBlend, smoothStep(-300.0, -50.0, featured));
            if (featured > best) {
                best = featured;
                bestEntranceIndex = arm.entranceIndex;
                bestAlongDistance = along;
                bestHalfWidth = width;
            }
        }
        return new FootprintSample(best, bestEntranceIndex, bestAlongDistance, overlaps, bestDescent,
                bestEntryBlend, bestHalfWidth);
    }

    /**
     * Routes with fewer than two points give no segments and are dropped, so a position in the
     * list does not match an arm. Only entranceIndex identifies the arm.
     */
    private static List<PreparedArm> prepare(List<CanyonRavinePlanner.RavineArm> arms) {
        List<PreparedArm> result = new ArrayList<>(arms.size());
        for (CanyonRavinePlanner.RavineArm arm : arms) {
            List<Segment> segments = new ArrayList<>();
            double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
            for (int index = 1; index < arm.route().size(); index++) {
                CanyonRavinePlanner.RoutePoint a = arm.route().get(index - 1);
                CanyonRavinePlanner.RoutePoint b = arm.route().get(index);
                double segmentMinX = Math.min(a.x(), b.x());
                double segmentMaxX = Math.max(a.x(), b.x());
                double segmentMinZ = Math.min(a.z(), b.z());
                double segmentMaxZ = Math.max(a.z(), b.z());
                segments.add(new Segment(a, b, segmentMinX, segmentMaxX, segmentMinZ, segmentMaxZ));
                minX = Math.min(minX, segmentMinX);
                maxX = Math.max(maxX, segmentMaxX);
                minZ = Math.min(minZ, segmentMinZ);
                maxZ = Math.max(maxZ, segmentMaxZ);
            }
            if (segments.isEmpty()) continue;
            double phase = unit(arm.ownerId(), arm.entranceIndex()) * Math.PI * 2.0;
            // Per-arm seed for the shape parameters below.
            long shapeSeed = arm.ownerId() ^ (arm.entranceIndex() * 0x6a09e667f3bcc909L);
            // unit returns values in [0, 1), so each parameter lies in base + span × [0, 1). For
            // example, widthBase falls in [50, 71) and endCorners is 6, 7 or 8.
            double widthBase = 50.0 + 21.0 * unit(shapeSeed, 11);
            double widthSwing = 14.0 + 12.0 * unit(shapeSeed, 12);
            double widthPeriod = 68.0 + 68.0 * unit(shapeSeed, 13);
            double fineSwing = 5.0 + 7.0 * unit(shapeSeed, 14);
            double pocketCenter = arm.length() * (0.23 + 0.55 * unit(shapeSeed, 15));
            double pocketRadius = 65.0 + 65.0 * unit(shapeSeed, 16);
            double pocketStrength = (unit(shapeSeed, 17) * 2.0 - 1.0) * 28.0;
            double endSwell = -15.0 + 70.0 * unit(shapeSeed, 18);
            double endLengthScale = 0.65 + 0.90 * unit(shapeSeed, 19);
            double endBreadthScale = 0.80 + 0.45 * unit(shapeSeed, 20);
            double endLobeStrength = 4.0 + 10.0 * unit(shapeSeed, 21);
            double endPhase = unit(shapeSeed, 22) * Math.PI * 2.0;
            int endCorners = 6 + (int) (unit(shapeSeed, 23) * 3.0);
            List<WallCut> cuts = new ArrayList<>();
            // Worked example for length 1000: count = 4 and span = 730. The cut centres are
            // 261.25, 443.75, 626.25 and 808.75, each jittered by up to ±22.5.
            int count = 2 + (int) (arm.length() / 400.0);
            double span = Math.max(0.0, arm.length() - 270.0);
            for (int index = 0; index < count; index++) {
                double fraction = (index + 0.5) / count;
                double center = 170.0 + span * fraction
                        + (unit(shapeSeed, 40 + index) - 0.5) * 45.0;
                double side = unit(shapeSeed, 50 + index) < 0.5 ? -1.0 : 1.0;
                double halfLength = 48.0 + unit(shapeSeed, 60 + index) * 40.0;
                double depth = 11.0 + unit(shapeSeed, 70 + index) * 13.0;
                cuts.add(new WallCut(center, halfLength, depth, side));
            }
            result.add(new PreparedArm(arm.entranceIndex(), arm.length(), arm.entranceWidth(),
                    arm.start().x(), arm.start().z(), arm.forwardX(), arm.forwardZ(), phase,
                    widthBase, widthSwing, widthPeriod, fineSwing, pocketCenter, pocketRadius,
                    pocketStrength, arm.end().x(), arm.end().z(), endSwell,
                    endLengthScale, endBreadthScale, endLobeStrength, endPhase, endCorners,
                    minX, maxX, minZ, maxZ, List.copyOf(segments), List.copyOf(cuts)));
        }
        return List.copyOf(result);
    }

    /**
     * Example: at along 0, on an arm longer than 180, entranceWidth 100 gives a half width of 50
     * with no multiplier. Beyond 150 along, the seeded swings, the pocket and the end swell take
     * over. The raw width is clamped to [34, 132] before bodyWidthMultiplier is applied.
     */
    private double halfWidth(PreparedArm arm, double along) {
        double entranceHalf = clamp(arm.entranceWidth * 0.5, 40.0, 78.0);
        double naturalHalf = arm.widthBase
                + arm.widthSwing * Math.sin(along / arm.widthPeriod + arm.phase)
                + arm.fineSwing * Math.sin(along / (31.0 + arm.widthPeriod * 0.20) - arm.phase * 1.3);
        naturalHalf += arm.pocketStrength * (1.0
                - smoothStep(0.0, arm.pocketRadius, Math.abs(along - arm.pocketCenter)));
        double blend = smoothStep(0.0, WIDTH_BLEND_LENGTH, along);
        double originalWidth = lerp(entranceHalf, naturalHalf, blend);
        originalWidth += arm.endSwell * smoothStep(arm.length - 180.0, arm.length - 25.0, along);
        originalWidth = clamp(originalWidth, 34.0, 132.0);
        double scale = lerp(1.0, bodyWidthMultiplier, smoothStep(0.0, WIDTH_BLEND_LENGTH, along));
        return originalWidth * scale;
    }


    /**
     * Returns the polygon's boundary distance at this angle as a fraction of its circumradius.
     * That is 1 at the corners and cos(π / corners) at the edge midpoints, about 0.866 for 6
     * corners.
     */
    private static double polygonRadius(double angle, int corners, double rotation) {
        double sector = Math.PI * 2.0 / corners;
        double local = (angle + rotation) % sector;
        // Java's % keeps the sign of the dividend, so negative angles are wrapped into [0,
        // sector).
        if (local < 0.0) local += sector;
        return Math.cos(sector * 0.5) / Math.cos(local - sector * 0.5);
    }

    private static double noise(long seed, double x, double z, double scale) {
        double gridX = x / scale, gridZ = z / scale;
        int cellX = (int) Math.floor(gridX), cellZ = (int) Math.floor(gridZ);
        double tx = smoothStep(0.0, 1.0, gridX - cellX), tz = smoothStep(0.0, 1.0, gridZ - cellZ);
        return lerp(lerp(random(seed, cellX, cellZ), random(seed, cellX + 1, cellZ), tx),
                lerp(random(seed, cellX, cellZ + 1), random(seed, cellX + 1, cellZ + 1), tx), tz);
    }

    /**
     * Returns a value in [-1, 1). The noise built on it therefore spans [-1, 1], and unit shifts
     * it to [0, 1).
     */
    private static double random(long seed, int x, int z) {
        long value = seed ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30; value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27; value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
    }

    private static double unit(long seed, long salt) { return (random(seed, (int) salt, 0) + 1.0) * 0.5; }
    private static double lerp(double a, double b, double amount) { return a + (b - a) * amount; }
    /**
     * When a and b differ by 9 or more (width), this returns the larger one. When they are equal
     * it adds width / 4: for a = b = 0 with width 9, it returns 2.25.
     */
    private static double smoothMaximum(double a, double b, double width) {
        double h = clamp(0.5 + (a - b) / (2.0 * width), 0.0, 1.0);
        return lerp(b, a, h) + width * h * (1.0 - h);
    }
    private static double smoothStep(double a, double b, double v) {
        double t = clamp((v - a) / (b - a), 0.0, 1.0); return t * t * (3.0 - 2.0 * t);
    }
    private static double clamp(double v, double a, double b) { return Math.max(a, Math.min(b, v)); }

    /**
     * signedDistance is -10000 and entranceIndex is -1 when no arm lies within the search margin.
     */
    public record FootprintSample(double signedDistance, int entranceIndex, double alongDistance,
            int overlaps, double descentStrength, double entryBlend, double localHalfWidth) {}
    private record Segment(CanyonRavinePlanner.RoutePoint start, CanyonRavinePlanner.RoutePoint end,
            double minX, double maxX, double minZ, double maxZ) {}

    private record WallCut(double center, double halfLength, double depth, double side) {}

    /**
     * Holds an arm's geometry, its seeded shape parameters, its bounding box and its segments and
     * cuts. Each prepared list is reused across calls for its canyon.
     */
    private record PreparedArm(int entranceIndex, double length, double entranceWidth,
            double startX, double startZ, double forwardX, double forwardZ, double phase,
            double widthBase, double widthSwing, double widthPeriod, double fineSwing,
            double pocketCenter, double pocketRadius, double pocketStrength,
            double endX, double endZ, double endSwell,
            double endLengthScale, double endBreadthScale, double endLobeStrength,
            double endPhase, int endCorners, double minX, double maxX,
            double minZ, double maxZ, List<Segment> segments, List<WallCut> wallCuts) {}
}

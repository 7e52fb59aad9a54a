/*
 * Builds, for one canyon owner, ravine arms running outward from some of its entrances. Each arm
 * is a polyline with points about 48 blocks apart that bends sideways along a seeded smooth curve.
 * Each entrance is kept by its own seeded roll, and if fewer than two pass, more are added in a
 * seeded order. armsFor caches the result per owner id and clears the whole cache once it holds
 * 256 owners. All randomness derives from the owner seed and entrance index, so replanning after a
 * clear reproduces the same arms.
 */
package net.pridevan.barren.worldgen.ravine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Deterministically connects mapped canyon entrances outward with natural ravines.
 */
public final class CanyonRavinePlanner {
    private static final double ROUTE_STEP_LENGTH = 48.0;
    private static final int MAX_CACHED_CANYONS = 256;

    private final BarrenWorldgenConfig.CanyonSettings settings;

    public CanyonRavinePlanner(BarrenWorldgenConfig.CanyonSettings settings) {
        this.settings = Objects.requireNonNull(settings);
    }

    private final ConcurrentMap<Long, List<RavineArm>> cache = new ConcurrentHashMap<>();

    /** Returns cached arms for the owner, planning them once if needed. */
    public List<RavineArm> armsFor(CanyonOwnerPlanner.CanyonOwner owner, List<CanyonLayoutPlanner.Entrance> entrances) {
        List<RavineArm> cached = cache.get(owner.id());
        if (cached != null) {
            return cached;
        }
        if (cache.size() >= MAX_CACHED_CANYONS) {
            cache.clear();
        }
        // The entrances are read only when planning; later calls for the same owner id return the
        // cached arms whatever entrances they pass.
        return cache.computeIfAbsent(owner.id(), ignored -> plan(owner, entrances));
    }

    private List<RavineArm> plan(
            CanyonOwnerPlanner.CanyonOwner owner,
            List<CanyonLayoutPlanner.Entrance> entrances
    ) {
        List<CanyonLayoutPlanner.Entrance> selected = new ArrayList<>();
        for (CanyonLayoutPlanner.Entrance entrance : entrances) {
            long random = salt(owner.seed(), entrance.index());
            // The same salt(owner seed, index) also seeds the arm's shape below, so a kept
            // entrance always gets the same route.
            if (unit(random, 1) < settings.ravineEntranceChance()) {
                selected.add(entrance);
            }
        }

        // Guarantee at least two ravines, picking the rest in a seeded order.
        if (selected.size() < 2) {
            List<CanyonLayoutPlanner.Entrance> remaining = new ArrayList<>(entrances);
            // Entrances already chosen are removed by equality. The seeded sort then fixes which
            // extras are added, and none are added if the list runs out.
            remaining.removeAll(selected);
            remaining.sort(Comparator.comparingDouble(entry ->
                    unit(salt(owner.seed(), entry.index()), 3)));
            for (CanyonLayoutPlanner.Entrance entry : remaining) {
                if (selected.size() >= 2) {
                    break;
                }
                selected.add(entry);
            }
        }

        List<RavineArm> produced = new ArrayList<>();
        for (CanyonLayoutPlanner.Entrance entrance : selected) {
            long armSeed = salt(owner.seed(), entrance.index());
            // Half the owner's diameter scaled by 0.90 to 1.10, then clamped to the configured
            // ravine length range.
            double baseLength = (owner.diameter() * 0.5) * (0.90 + 0.20 * unit(armSeed, 2));
            baseLength = clamp(baseLength, settings.minimumRavineLength(),
                    settings.maximumRavineLength());

            double directionLength = Math.hypot(entrance.outwardX(), entrance.outwardZ());
            // A zero outward vector cannot be normalised, so that entrance gets no arm; the result
            // can then hold fewer than two arms.
            if (directionLength < 0.001) {
                continue;
            }
            double forwardX = entrance.outwardX() / directionLength;
            double forwardZ = entrance.outwardZ() / directionLength;
            double rightX = -forwardZ;
            double rightZ = forwardX;

            // 4 to 7 control points. controls[0] stays 0, so the route starts on the entrance's
            // own line.
            int controlPoints = 4 + (int) Math.floor(unit(armSeed, 29) * 4.0);
            double[] controls = new double[controlPoints];
            // For a 500-block arm, min(165, 80) = 80, then scaled by 0.65 to 1.10.
            double bendLimit = Math.min(165.0, baseLength * 0.16)
                    * (0.65 + 0.45 * unit(armSeed, 30));
            double controlVariance = 0.55 + 0.30 * unit(armSeed, 31);
            // A bounded random walk: each control moves from the previous one by up to bendLimit
            // times the variance and is clamped to ±bendLimit.
            for (int control = 1; control < controls.length; control++) {
                double offset = (unit(armSeed, 10L + control) * 2.0 - 1.0)
                        * bendLimit * controlVariance;
                controls[control] = clamp(controls[control - 1] + offset, -bendLimit, bendLimit);
            }
            double gentleArc = (unit(armSeed, 32) * 2.0 - 1.0) * bendLimit * 0.70;
            // A 500-block arm gives ceil(10.42) = 11 segments and 12 points about 45.5 blocks
            // apart.
            int segmentCount = (int) Math.ceil(baseLength / ROUTE_STEP_LENGTH);
            List<RoutePoint> route = new ArrayList<>(segmentCount + 1);
            for (int segment = 0; segment <= segmentCount; segment++) {
                double progress = segment / (double) segmentCount;
                double distance = baseLength * progress;
                // Fades the arc in over the first 16% of the route. sin already vanishes at both
                // ends, so this mainly flattens the start.
                double entryBlend = smoothStep(0.0, 0.16, progress);
                double lateral = lateralOffset(controls, progress)
                        + gentleArc * Math.sin(Math.PI * progress) * entryBlend;
                route.add(new RoutePoint(distance,
                        entrance.x() + forwardX * distance + rightX * lateral,
                        entrance.z() + forwardZ * distance + rightZ * lateral));
            }
            produced.add(new RavineArm(
                    owner.id(), entrance.index(), baseLength, entrance.width(),
                    forwardX, forwardZ, List.copyOf(route)));
        }
        return List.copyOf(produced);
    }

    /**
     * Smoothstep blend between neighbouring controls. With 4 controls and progress 0.5, scaled is
     * 1.5, so the result is the midpoint of controls[1] and controls[2]. Progress 1 returns early
     * so index + 1 stays in range.
     */
    private static double lateralOffset(double[] controls, double progress) {
        if (progress >= 1.0) {
            return controls[controls.length - 1];
        }
        double scaled = progress * (controls.length - 1);
        int index = (int) scaled;
        double amount = scaled - index;
        double timing = amount * amount * (3.0 - 2.0 * amount);
        return controls[index] + (controls[index + 1] - controls[index]) * timing;
    }

    private static double smoothStep(double minimum, double maximum, double value) {
        double amount = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);
        return amount * amount * (3.0 - 2.0 * amount);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Separates the per-entrance seed streams of one owner.
     */
    private static long salt(long seed, int index) {
        return mix(seed ^ (long) index * 0x6A09E667F3BCC909L);
    }

    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static double unit(long seed, long salt) {
        return (mix(seed ^ salt * 42317861L) >>> 11) * (1.0 / (1L << 53));
    }

    /** One ravine branch leading outward from a canyon entrance. */
    public record RavineArm(
            long ownerId,
            int entranceIndex,
            double length,
            double entranceWidth,
            double forwardX,
            double forwardZ,
            List<RoutePoint> route
    ) {
        /**
         * The entrance point, since distance and lateral offset are both 0 at progress 0.
         */
        public RoutePoint start() {
            return route.get(0);
        }

        /**
         * The outer tip of the arm.
         */
        public RoutePoint end() {
            return route.get(route.size() - 1);
        }
    }

    public record RoutePoint(double distance, double x, double z) {}
}

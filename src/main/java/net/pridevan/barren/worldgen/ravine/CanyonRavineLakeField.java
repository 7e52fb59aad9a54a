/*
 * Places small seeded lake basins near the outer ends of ravine arms and decides, column by
 * column, whether a lake replaces the dry terrain. lakesNear gathers the canyon owners around a
 * chunk and plans each owner's basins once, cached by owner id. It keeps the basins within 65
 * blocks of the chunk centre on both axes and gives each one the waterline shared by every basin
 * of its arm. column takes that list and returns a flooded bed, a shore ramp, or null to keep the
 * dry column. Both caches are emptied whole when full, and replanning from the same seeds gives
 * the same lakes.
 */
package net.pridevan.barren.worldgen.ravine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Deterministic basins carved into canyon-mouth ravines.
 */
public final class CanyonRavineLakeField {
    private static final int OWNER_SEARCH_DISTANCE = 3600;
    private static final double SEARCH_RADIUS = 65.0;
    private static final int MAX_CACHED_CANYONS = 256;
    private static final int MIN_LAKES_PER_RAVINE = 2;
    private static final int MAX_LAKES_PER_RAVINE = 4;
    /**
     * Sideways distance between neighbouring basins of one arm, before jitter and the pull toward
     * the arm's centre line.
     */
    private static final double ACROSS_SPACING = 54.0;
    /**
     * Width in blocks of the band outside a basin's outline where the bed ramps from the waterline
     * up to the dry surface.
     */
    private static final double SHORE_WIDTH = 14.0;

    private final CanyonOwnerPlanner owners;
    private final CanyonLayoutPlanner layoutPlanner;
    private final CanyonRavinePlanner ravines;
    private final CanyonRavineFootprintField footprint;
    private final TerrainSampler dryTerrain;
    /**
     * Owner id to planned basins, whose waterY is still 0; waterlineCache maps a group seed, the
     * arm's random value, to that group's level.
     */
    private final ConcurrentMap<Long, List<Lake>> cache = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, Integer> waterlineCache = new ConcurrentHashMap<>();

    public CanyonRavineLakeField(long worldSeed, TerrainSampler dryTerrain,
            BarrenWorldgenConfig.CanyonSettings settings) {
        this.owners = new CanyonOwnerPlanner(worldSeed, settings);
        this.layoutPlanner = new CanyonLayoutPlanner(settings);
        this.ravines = new CanyonRavinePlanner(settings);
        this.footprint = new CanyonRavineFootprintField(settings);
        this.dryTerrain = dryTerrain;
    }

    /**
     * Returns every planned basin within the search radius of the chunk centre. Waterlines
     * are assigned per ravine group, not per basin, so all basins of one ravine share one level.
     */
    public List<Lake> lakesNear(int chunkMinX, int chunkMinZ) {
        double centerX = chunkMinX + 8.0;
        double centerZ = chunkMinZ + 8.0;
        List<Lake> lakes = new ArrayList<>();
        for (CanyonOwnerPlanner.CanyonOwner owner : owners.ownersWithin((int) centerX, (int) centerZ,
                OWNER_SEARCH_DISTANCE)) {
            List<Lake> ownerLakes = cache.get(owner.id());
            if (ownerLakes == null) {
                // The whole map is dropped rather than one entry evicted; planning is
                // deterministic, so this only costs recomputation.
                if (cache.size() >= MAX_CACHED_CANYONS) {
                    cache.clear();
                }
                ownerLakes = cache.computeIfAbsent(owner.id(), ignored -> plan(owner));
            }
            List<Lake> groupLakes = ownerLakes;
            for (Lake lake : groupLakes) {
                // Square window, not a circle: a lake 64.9 blocks off on both axes is kept, one at
                // 65.0 on either axis is skipped.
                if (Math.abs(lake.x() - centerX) >= SEARCH_RADIUS
                        || Math.abs(lake.z() - centerZ) >= SEARCH_RADIUS) {
                    continue;
                }
                if (waterlineCache.size() >= 4096) {
                    waterlineCache.clear();
                }
                // The median uses the owner's full lake list, including basins outside the window,
                // so every chunk gets the same level for a group whichever chunk computes it
                // first.
                int waterY = waterlineCache.computeIfAbsent(lake.groupSeed(),
                        ignored -> waterline(groupLakes, lake.groupSeed()));
                // Lake is immutable, so the waterline goes into a new copy and the cached plan is
                // left unchanged.
                lakes.add(new Lake(lake.x(), lake.z(), lake.cos(), lake.sin(),
                        lake.longRadius(), lake.shortRadius(), waterY, lake.deep(),
                        lake.seed(), lake.groupSeed()));
            }
        }
        return List.copyOf(lakes);
    }

    /** Returns lake-owned terrain when the column belongs to a basin; otherwise null. */
    public LakeColumn column(List<Lake> lakes, int coordX, int coordZ, TerrainSample dry) {
        if (lakes.isEmpty()) {
            return null;
        }
        // Lakes appear only deep inside a ravine: main canyon mass not visible, outline distance
        // below -55, entry blend at least 0.90 and ravine floor distance at least 9.
        if (dry.canyonMainMassVisible()
                || dry.canyonOutlineDistance() >= -55.0
                || dry.ravineEntryBlend() < 0.90
                || dry.ravineFloorDistance() < 9.0) {
            return null;
        }
        LakeColumn controller = null;
        for (Lake lake : lakes) {
            double deltaX = coordX - lake.x();
            double deltaZ = coordZ - lake.z();
            // Rotates the offset into the lake's frame, with along on the (cos, sin) axis and
            // across perpendicular to it.
            double along = deltaX * lake.cos() + deltaZ * lake.sin();
            double across = deltaZ * lake.cos() - deltaX * lake.sin();
            // Elliptical radius is 1 on the main rim; with longRadius 20 and shortRadius 15, a
            // point 10 along and 0 across gives 0.5.
            double radius = Math.hypot(along / lake.longRadius(),
                    across / lake.shortRadius());
            // Two extra lobes, one ahead of and one behind the centre at 0.4 to 0.7 of the long
            // radius, shifted up to 0.625 short radii sideways. Each lobe is positive inside its
            // own smaller ellipse.
            double firstLobeAlong = lake.longRadius() * (0.4 + 0.3 * unit(lake.seed(), 20));
            double firstLobeAcross = lake.shortRadius() * (unit(lake.seed(), 21) - 0.5) * 1.25;
            double secondLobeAlong = -lake.longRadius() * (0.4 + 0.3 * unit(lake.seed(), 22));
            double secondLobeAcross = lake.shortRadius() * (unit(lake.seed(), 23) - 0.5) * 1.25;
            double firstLobe = 1.0 - Math.hypot(
                    (along - firstLobeAlong) / (lake.longRadius() * (0.55 + 0.17 * unit(lake.seed(), 24))),
                    (across - firstLobeAcross) / (lake.shortRadius() * (0.48 + 0.22 * unit(lake.seed(), 25))));
            double secondLobe = 1.0 - Math.hypot(
                    (along - secondLobeAlong) / (lake.longRadius() * (0.51 + 0.21 * unit(lake.seed(), 26))),
                    (across - secondLobeAcross) / (lake.shortRadius() * (0.50 + 0.19 * unit(lake.seed(), 27))));
            // The union of ellipse and lobes, positive wherever any of the three covers the
            // column.
            double basinField = Math.max(1.0 - radius, Math.max(firstLobe, secondLobe));
            double scale = Math.min(lake.longRadius(), lake.shortRadius());
            // Roughly a signed distance in blocks: negative inside the basin, positive outside.
            // Noise moves the edge by up to 6 blocks either way.
            double shoreline = -basinField * scale - 4.0 * noise(
                    lake.seed() ^ 0x25AD9B38C741E60FL, coordX, coordZ, 16.0)
                    - 2.0 * noise(lake.seed() ^ 0x7163E84FA20D5B9CL, coordX, coordZ, 6.0);
            if (shoreline > SHORE_WIDTH) {
                continue;
            }
            int dryBed = dry.surfaceHeight() - 1;
            // Shore band: with waterY 60, dry bed 66 and shoreline 7, progress is smooth(0.5) =
            // 0.5, which gives a bed at 63.
            if (shoreline >= 0.0) {
                double shoreProgress = smooth(Math.min(1.0, shoreline / SHORE_WIDTH));
                int shoreBed = (int) Math.round(lerp(lake.waterY(), dryBed, shoreProgress));
                if (shoreBed == dryBed) {
                    continue;
                }
                LakeColumn candidate = new LakeColumn(shoreBed, lake.waterY(), null, false);
                // A shore ramp never replaces a flooded column; between two ramps the lower bed
                // wins.
                if (controller == null || (!controller.flooded() && shoreBed < controller.bedY())) {
                    controller = candidate;
                }
                continue;
            }
            // How far inside the basin the column lies, in units of the smaller radius; 0 at the
            // edge.
            double coreDistance = -shoreline / scale;
            double bedNoise = noise(lake.seed() ^ 0x4BE24F1087ACD659L, coordX, coordZ, 7.0);
            // Depth is 1 to 3 blocks below the waterline: +1 past 0.45 of the way in where
            // bedNoise > -0.10, and +1 more for deep lakes past 0.78 where bedNoise > 0.35.
            int depth = 1 + (coreDistance > 0.45 && bedNoise > -0.10 ? 1 : 0)
                    + (lake.deep() && coreDistance > 0.78 && bedNoise > 0.35 ? 1 : 0);
            int bedY = lake.waterY() - depth;
            // Where flooded basins overlap, the lowest bed wins and ties keep the earlier lake. A
            // flooded column always replaces a shore ramp.
            if (controller != null && controller.flooded() && controller.bedY() <= bedY) {
                continue;
            }
            double clayNoise = noise(lake.seed() ^ 0x38E7DA14B52C960FL, coordX, coordZ, 9.0);
            double mudNoise = noise(lake.seed() ^ 0x1A9CE427B6D3058FL, coordX, coordZ, 12.0);
            // Clay where clayNoise exceeds 0.24, otherwise packed mud where mudNoise exceeds
            // -0.14, otherwise gravel.
            BlockState lakeBed = clayNoise > 0.24
                    ? Blocks.CLAY.defaultBlockState()
                    : mudNoise > -0.14
                            ? Blocks.PACKED_MUD.defaultBlockState()
                            : Blocks.GRAVEL.defaultBlockState();
            controller = new LakeColumn(bedY, lake.waterY(), lakeBed, true);
        }
        // Null when no lake reaches the column or when every shore ramp rounds to the dry bed.
        return controller;
    }

    /**
     * Turns each ravine arm of the owner into 2 to 4 basins set side by side across the arm near
     * its end.
     */
    private List<Lake> plan(CanyonOwnerPlanner.CanyonOwner owner) {
        List<CanyonLayoutPlanner.Entrance> mappedEntrances = layoutPlanner.planFor(owner).entrances();
        List<Lake> produced = new ArrayList<>();
        List<CanyonRavinePlanner.RavineArm> allArms = ravines.armsFor(owner, mappedEntrances);
        for (CanyonRavinePlanner.RavineArm arm : allArms) {
            // Seeded by owner seed and entrance index; the same value becomes every basin's
            // groupSeed, which ties the arm's basins to one waterline.
            long armRandom = mix(owner.seed() ^ (long) arm.entranceIndex() * 7346735149613900295L);
            // unit is in [0, 1), times 3 truncates to 0..2; for example 0.7 gives 2 + 2 = 4
            // basins.
            int basinCount = MIN_LAKES_PER_RAVINE
                    + (int) (unit(armRandom, 1) * (MAX_LAKES_PER_RAVINE - MIN_LAKES_PER_RAVINE + 1));
            // The arm's forward direction turned a quarter turn gives the sideways axis.
            double acrossX = -arm.forwardZ();
            double acrossZ = arm.forwardX();
            for (int i = 0; i < basinCount; i++) {
                long random = mix(armRandom ^ (long) i * 5508945916684996200L);
                // Offsets are centred on the arm: three basins sit at -54, 0 and +54, each then
                // jittered by up to ±4.
                double acrossOffset = (i - (basinCount - 1) * 0.5) * ACROSS_SPACING
                        + (unit(random, 3) - 0.5) * 8.0;
                CanyonRavinePlanner.RoutePoint terminal = arm.end();
                // Pull the basin toward the arm's centre line until it sits well inside the ravine.
                for (int candidate = 0; candidate < 5; candidate++) {
                    CanyonRavineFootprintField.FootprintSample passage = footprint.sample(owner, allArms,
                            terminal.x() + acrossX * acrossOffset,
                            terminal.z() + acrossZ * acrossOffset);
                    // Each failed test shrinks the offset by 0.72. After five failures the offset
                    // is about 0.19 of its start and is used even though it never passed.
                    if (passage.signedDistance() >= 19.0) {
                        break;
                    }
                    acrossOffset *= 0.72;
                }
                double usableDepth = terminalReach(owner, allArms, arm, acrossOffset);
                // Sets the basin back from the last well-inside point by 33 blocks, 24 more for
                // odd-indexed basins, and up to 8 at random, so neighbouring basins are staggered.
                double depth = usableDepth - 33.0 - (i % 2) * 24.0 - unit(random, 2) * 8.0;
                double x = terminal.x() + arm.forwardX() * depth + acrossX * acrossOffset;
                double z = terminal.z() + arm.forwardZ() * depth + acrossZ * acrossOffset;
                // The long axis roughly follows the sideways direction, turned by up to ±0.45
                // radians.
                double angle = Math.atan2(acrossZ, acrossX)
                        + (unit(random, 4) - 0.5) * 0.90;
                double longRadius = 18.0 + unit(random, 5) * 7.0;
                double shortRadius = 14.0 + unit(random, 6) * 5.0;
                // A basin is deep 40% of the time. The waterline of 0 is replaced in lakesNear.
                produced.add(new Lake(x, z, Math.cos(angle), Math.sin(angle),
                        longRadius, shortRadius, 0, unit(random, 7) < 0.40,
                        random, armRandom));
            }
        }
        return List.copyOf(produced);
    }

    /**
     * Walks outward from the arm end in 8-block steps, up to 288 blocks, on the given sideways
     * offset. Returns the last distance where the footprint is still at least 13 inside, or 0 if
     * even the end point fails.
     */
    private double terminalReach(CanyonOwnerPlanner.CanyonOwner owner, List<CanyonRavinePlanner.RavineArm> arms,
            CanyonRavinePlanner.RavineArm arm, double acrossOffset) {
        double acrossX = -arm.forwardZ();
        double acrossZ = arm.forwardX();
        double reach = 0.0;
        for (int step = 0; step <= 36; step++) {
            double along = step * 8.0;
            double x = arm.end().x() + arm.forwardX() * along + acrossX * acrossOffset;
            double z = arm.end().z() + arm.forwardZ() * along + acrossZ * acrossOffset;
            CanyonRavineFootprintField.FootprintSample passage = footprint.sample(owner, arms, x, z);
            if (passage.signedDistance() < 13.0) {
                break;
            }
            reach = along;
        }
        return reach;
    }

    /**
     * Median of the dry surface minus one at the rounded centres of the group's basins. For 60 and
     * 61 it averages to 60.5, which rounds to 61. The list is non-empty because the group seed
     * came from one of these lakes.
     */
    private int waterline(List<Lake> lakes, long groupSeed) {
        List<Integer> middleSurfaces = new ArrayList<>();
        for (Lake lake : lakes) {
            if (lake.groupSeed() == groupSeed) {
                middleSurfaces.add(dryTerrain.sample(
                        (int) Math.round(lake.x()), (int) Math.round(lake.z())).surfaceHeight() - 1);
            }
        }
        middleSurfaces.sort(Integer::compareTo);
        int middle = middleSurfaces.size() / 2;
        return middleSurfaces.size() % 2 == 1
                ? middleSurfaces.get(middle)
                : (int) Math.round((middleSurfaces.get(middle - 1) + middleSurfaces.get(middle)) * 0.5);
    }

    /**
     * Value noise: seeded lattice values at the four surrounding cell corners, blended with
     * smoothstep weights. The result stays within [-1, 1).
     */
    private static double noise(long seed, int coordX, int coordZ, double size) {
        double xx = coordX / size, zz = coordZ / size;
        int minX = (int) Math.floor(xx), minZ = (int) Math.floor(zz);
        double fx = smooth(xx - minX), fz = smooth(zz - minZ);
        return lerp(lerp(random(seed, minX, minZ), random(seed, minX + 1, minZ), fx),
                lerp(random(seed, minX, minZ + 1), random(seed, minX + 1, minZ + 1), fx), fz);
    }

    private static double random(long seed, int x, int z) {
        // The int coordinates are widened to long by the multiplication, so large coordinates
        // still hash without int overflow.
        return unit(seed ^ x * 341873128712L ^ z * 132897987541L, 0L) * 2.0 - 1.0;
    }

    private static double smooth(double value) {
        return value * value * (3.0 - 2.0 * value);
    }

    private static double lerp(double first, double second, double amount) {
        return first + (second - first) * amount;
    }

    /**
     * A 64-bit bit scrambler, so seeds that differ by little give unrelated outputs.
     */
    private static long mix(long value) {
        value ^= value >>> 30; value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27; value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static double unit(long seed, long salt) {
        // The top 53 bits of the mixed value are scaled to a double in [0, 1).
        return (mix(seed ^ salt * 42317861L) >>> 11) * (1.0 / (1L << 53));
    }

    /** One planned surface basin. */
    public record Lake(
            double x, double z,
            double cos, double sin,
            double longRadius, double shortRadius,
            int waterY, boolean deep,
            long seed, long groupSeed
    ) {}

    /** Lake control of one column: bed height, water level and bed material. */
    public record LakeColumn(int bedY, int waterY, BlockState floor, boolean flooded) {}
}

/*
 * Decorates ravine floors with clumps of persistent fiber-leaf bushes and scattered flowers. place
 * runs placeBushes and then placeFlowers for one chunk. Both test candidates with habitat against
 * terrain samples, skip flooded lake columns, and write only onto grass where the target block is
 * air, short grass or fern. Bushes come from clusters anchored on a coarse seeded grid, so one
 * cluster can cover several chunks, while flowers are rolled per column with a noise field setting
 * patch density. Every choice comes from the coordinate hash unit, so each chunk recomputes the
 * same clusters and rolls.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.List;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.ravine.CanyonRavineLakeField;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Ravine-only leaf bushes in clusters and flowers in irregular patches. */
public final class RavineUndergrowthPlacer {
    /**
     * There is at most one cluster per 32x32 cell, and CLUSTER_REACH is the farthest a bush can
     * land from its cluster center.
     */
    private static final int CLUSTER_GRID = 32;
    private static final int CLUSTER_REACH = 21;
    private static final int BUSH_ATTEMPTS = 34;

    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineUndergrowthPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        placeBushes(level, minX, minZ);
        placeFlowers(level, minX, minZ);
    }

    private void placeBushes(WorldGenLevel level, int minX, int minZ) {
        List<CanyonRavineLakeField.Lake> nearbyLakes = null;
        // The cell range covers every cluster whose 21-block reach could touch this chunk; for
        // example, minX 64 gives cells floorDiv(43, 32) = 1 to floorDiv(100, 32) = 3.
        int minCellX = Math.floorDiv(minX - CLUSTER_REACH, CLUSTER_GRID);
        int maxCellX = Math.floorDiv(minX + 15 + CLUSTER_REACH, CLUSTER_GRID);
        int minCellZ = Math.floorDiv(minZ - CLUSTER_REACH, CLUSTER_GRID);
        int maxCellZ = Math.floorDiv(minZ + 15 + CLUSTER_REACH, CLUSTER_GRID);
        // Persistent, so the bushes do not decay without a nearby log.
        BlockState leaves = BarrenBlocks.FIBER_LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                // About 78% of cells hold a cluster, and its center is a uniform point inside the
                // cell.
                if (unit(cellX, cellZ, 2717957094934215180L) > 0.78) continue;
                int centerX = cellX * CLUSTER_GRID + (int) (unit(cellX, cellZ, -6662125940055921001L) * CLUSTER_GRID);
                int centerZ = cellZ * CLUSTER_GRID + (int) (unit(cellX, cellZ, 9180767073168087885L) * CLUSTER_GRID);
                TerrainSample center = terrain.sample(centerX, centerZ);
                // A whole cluster is dropped when its center is near the outline, before along 90,
                // or at floor distance 3 or less. Each bush is still checked by habitat.
                if (center.canyonOutlineDistance() >= -55.0
                        || center.ravineAlongDistance() < 90.0
                        || center.ravineFloorDistance() <= 3.0) {
                    continue;
                }
                for (int attempt = 0; attempt < BUSH_ATTEMPTS; attempt++) {
                    double angle = unit(cellX, cellZ, 8397966927849103455L + attempt * 67L) * Math.PI * 2.0;
                    // Taking the square root of a uniform value spreads attempts evenly over the
                    // disc area instead of bunching them at the center.
                    double radius = Math.sqrt(unit(cellX, cellZ, 2081853383805598560L + attempt * 71L)) * CLUSTER_REACH;
                    int x = centerX + (int) Math.round(Math.cos(angle) * radius);
                    int z = centerZ + (int) Math.round(Math.sin(angle) * radius);
                    // Only stems at least one block inside this chunk are kept, so the ±1 branch
                    // blocks stay in the chunk. Each stem is handled by at most one chunk, and
                    // stems on a chunk's border rows are dropped.
                    if (x < minX + 1 || x > minX + 14 || z < minZ + 1 || z > minZ + 14) continue;

                    TerrainSample sample = terrain.sample(x, z);
                    // Bush habitat: along at least 90, and floor distance from 8 up to min(46,
                    // halfWidth - 11).
                    if (!habitat(sample, 90.0, 8.0, 11.0, 46.0)) continue;
                    if (nearbyLakes == null) nearbyLakes = lakes.lakesNear(minX, minZ);
                    CanyonRavineLakeField.LakeColumn shore = lakes.column(nearbyLakes, x, z, sample);
                    if (shore != null && shore.flooded()) continue;
                    int y = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
                    // Leaves room above the stem for the optional top block.
                    if (y <= level.getMinBuildHeight() + 1 || y + 2 >= level.getMaxBuildHeight()) continue;
                    BlockPos stem = new BlockPos(x, y, z);
                    if (!level.getBlockState(stem.below()).is(Blocks.GRASS_BLOCK)
                            || !canReplacePlant(level.getBlockState(stem))) continue;

                    level.setBlock(stem, leaves, Block.UPDATE_CLIENTS);
                    int offset = (int) (unit(x, z, 5268921457163686005L) * 4.0);
                    int branchCount = 2 + (int) (unit(x, z, 1778426618432654325L) * 3.0);
                    for (int branch = 0; branch < branchCount; branch++) {
                        // Branches take consecutive cardinal directions from offset, wrapping with
                        // & 3, so 2-4 branches never repeat a side. For example, offset 3 with
                        // three branches gives directions 3, 0, 1 (-z, +x, +z).
                        int direction = (offset + branch) & 3;
                        int bx = direction == 0 ? 1 : direction == 2 ? -1 : 0;
                        int bz = direction == 1 ? 1 : direction == 3 ? -1 : 0;
                        BlockPos side = stem.offset(bx, 0, bz);
                        // A branch needs its own grass block beneath it, so branches over a drop
                        // or a non-grass block are skipped.
                        if (level.getBlockState(side.below()).is(Blocks.GRASS_BLOCK)
                                && canReplacePlant(level.getBlockState(side))) {
                            level.setBlock(side, leaves, Block.UPDATE_CLIENTS);
                        }
                    }
                    // About 28% of bushes get a second leaf block on top of the stem.
                    if (unit(x, z, 8416712674299034125L) < 0.28
                            && level.getBlockState(stem.above()).isAir()) {
                        level.setBlock(stem.above(), leaves, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private void placeFlowers(WorldGenLevel level, int minX, int minZ) {
        List<CanyonRavineLakeField.Lake> nearbyLakes = null;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = minX + dx;
                int z = minZ + dz;
                TerrainSample sample = terrain.sample(x, z);
                // Flower habitat is looser than the bushes': along at least 75, and floor distance
                // from 6 up to halfWidth - 1.
                if (!habitat(sample, 75.0, 6.0, 1.0, Double.POSITIVE_INFINITY)) continue;
                double patch = noise(x, z, 29.0, 7192609997116380540L);
                // Floor distance as a fraction of half-width, clamped to 0..1; the divisor is at
                // least 1, so a half-width below 1 cannot blow up the ratio.
                double center = Math.max(0.0, Math.min(1.0, sample.ravineFloorDistance()
                    / Math.max(1.0, sample.ravineHalfWidth())));
                // Flowers gather in broad noise patches rather than independent speckles.
                double chance = (0.032 - 0.015 * center) * smoothStep(0.04, 0.53, patch);
                // The chance peaks at 0.032 where the ratio is 0 and patch is at least 0.53, falls
                // to 0.017 at ratio 1, and is zero wherever patch is 0.04 or lower.
                if (unit(x, z, 5442924344374203375L) >= chance) continue;
                if (nearbyLakes == null) nearbyLakes = lakes.lakesNear(minX, minZ);
                CanyonRavineLakeField.LakeColumn shore = lakes.column(nearbyLakes, x, z, sample);
                if (shore != null && shore.flooded()) continue;
                int y = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
                // Only the plant block itself must be inside the world's build range.
                if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) continue;
                BlockPos plant = new BlockPos(x, y, z);
                if (!level.getBlockState(plant.below()).is(Blocks.GRASS_BLOCK)
                        || !canReplacePlant(level.getBlockState(plant))) continue;
                double color = unit(x, z, 8566186983117337245L);
                // Roughly 55% oxeye daisy, 28% azure bluet and 17% dandelion.
                BlockState flower = color < 0.55 ? Blocks.OXEYE_DAISY.defaultBlockState()
                    : color < 0.83 ? Blocks.AZURE_BLUET.defaultBlockState()
                        : Blocks.DANDELION.defaultBlockState();
                // The flower's own survival rule has the last word after the grass check.
                if (flower.canSurvive(level, plant)) level.setBlock(plant, flower, Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Shared filter for bushes and flowers: deep inside the canyon outline, off its visible main
     * mass, in the fully blended ravine, and within a floor-distance band set by the arguments.
     * For example, halfWidth 30 with the bush arguments gives 8..min(46, 19) = 8..19.
     */
    private static boolean habitat(TerrainSample sample, double minAlong, double minWall, double centerMargin, double maxSideReach) {
        return !sample.canyonMainMassVisible()
            && sample.canyonOutlineDistance() < -55.0
            && sample.ravineEntryBlend() >= 0.90
            && sample.ravineAlongDistance() >= minAlong
            && sample.ravineFloorDistance() >= minWall
            // Stay off the foot of the walls and away from the ravine center.
            && sample.ravineFloorDistance() <= Math.min(maxSideReach, sample.ravineHalfWidth() - centerMargin);
    }

    /**
     * Plants replace only air, short grass or fern, so existing leaves, flowers and solid blocks
     * are kept.
     */
    private static boolean canReplacePlant(BlockState current) {
        return current.isAir() || current.is(Blocks.SHORT_GRASS) || current.is(Blocks.FERN);
    }

    /**
     * Lattice value noise between -1 and 1; smoothStep(0, 1, t) equals the plain ease curve here
     * because the fraction is already in [0, 1).
     */
    private double noise(int x, int z, double scale, long salt) {
        double gx = x / scale;
        double gz = z / scale;
        int ix = (int) Math.floor(gx);
        int iz = (int) Math.floor(gz);
        double tx = smoothStep(0.0, 1.0, gx - ix);
        double tz = smoothStep(0.0, 1.0, gz - iz);
        return lerp(
            lerp(signed(ix, iz, salt), signed(ix + 1, iz, salt), tx),
            lerp(signed(ix, iz + 1, salt), signed(ix + 1, iz + 1, salt), tx),
            tz
        );
    }

    private double signed(int x, int z, long salt) {
        return unit(x, z, salt) * 2.0 - 1.0;
    }

    private double unit(int x, int z, long salt) {
        // Multiplying the int coordinate by a long literal widens it to long first, so the product
        // is computed in 64-bit arithmetic.
        long value = worldSeed ^ salt ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        // The top 53 bits times 2^-53 give a double in [0, 1) in which every value is exactly
        // representable.
        return (value >>> 11) * (1.0 / 9007199254740992.0);
    }

    private static double smoothStep(double a, double b, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value - a) / (b - a)));
        return t * t * (3.0 - 2.0 * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + ((b - a) * t);
    }
}

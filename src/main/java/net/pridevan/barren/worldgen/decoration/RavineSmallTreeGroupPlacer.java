/*
 * Plants groups of three to five small trees along ravine banks during chunk decoration. The world
 * is split into 32-block cells, and each cell near the chunk rolls for a group, searches for an
 * eligible centre, and lays its trees in a jittered line along the ravine. The direction comes
 * from the gradient of the floor distance around the centre. Only trees whose trunk and canopy fit
 * inside the current chunk are built. All randomness is hashed from the seed, cell or block
 * coordinates and a salt, so neighbouring chunks compute the same group layout.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.List;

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

public final class RavineSmallTreeGroupPlacer {
    /**
     * Group cells are 32 blocks square, two chunks across.
     */
    private static final int GROUP_GRID = 32;
    private static final int CENTER_ATTEMPTS = 18;
    private static final int GROUP_MIN_SIZE = 3;
    private static final int GROUP_EXTRA_SIZE = 3;
    private static final int CANOPY_RADIUS = 2;
    private static final double GROUP_CHANCE = 0.88;
    /**
     * Groups form only where the half width is at least 32 and below 47.
     */
    private static final double MIN_HALF_WIDTH = 32.0;
    private static final double MAX_HALF_WIDTH = 47.0;
    /**
     * Tree density ramps up with smoothStep from 0 at along 120 to full at along 175.
     */
    private static final double FIRST_TREE_ALONG = 120.0;
    private static final double FULL_DENSITY_ALONG = 175.0;
    /**
     * Trees stand 7 to 17 blocks of floor distance in, and never more than half width minus 12.
     */
    private static final double MIN_BANK_DISTANCE = 7.0;
    private static final double MAX_BANK_DISTANCE = 17.0;
    private static final BlockState SPRUCE_LOG = Blocks.SPRUCE_LOG.defaultBlockState();
    private static final BlockState OAK_LOG = Blocks.OAK_LOG.defaultBlockState();
    /**
     * Persistent leaves do not decay, even when no log is nearby.
     */
    private static final BlockState SPRUCE_LEAVES = Blocks.SPRUCE_LEAVES.defaultBlockState()
        .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState ACACIA_LEAVES = Blocks.ACACIA_LEAVES.defaultBlockState()
        .setValue(LeavesBlock.PERSISTENT, true);
    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineSmallTreeGroupPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // Loaded lazily, only once a tree survives the cheaper checks, and then kept for the rest
        // of the chunk.
        List<CanyonRavineLakeField.Lake> nearbyLakes = null;

        // Cells covering the chunk widened by 32 blocks on each side are scanned; for example,
        // minX = 0 gives gx from -1 to 1, so groups centred in neighbouring cells can reach this
        // chunk.
        for (int gx = Math.floorDiv(minX - GROUP_GRID, GROUP_GRID); gx <= Math.floorDiv(minX + 15 + GROUP_GRID, GROUP_GRID); gx++) {
            for (int gz = Math.floorDiv(minZ - GROUP_GRID, GROUP_GRID); gz <= Math.floorDiv(minZ + 15 + GROUP_GRID, GROUP_GRID); gz++) {
                // About 88% of cells hold a group.
                if (unit(gx, gz, 6669988492363345509L) >= GROUP_CHANCE) {
                    continue;
                }

                TerrainSample center = null;
                int cx = 0;
                int cz = 0;
                // Up to 18 hashed points in the cell are tried, and the first eligible one is the
                // centre; if none qualifies, the cell gets no group.
                for (int attempt = 0; attempt < CENTER_ATTEMPTS; attempt++) {
                    int x = gx * GROUP_GRID + (int) (unit(gx, gz, 2275342956752506369L + attempt * 17L) * GROUP_GRID);
                    int z = gz * GROUP_GRID + (int) (unit(gx, gz, 3281545123809789135L + attempt * 19L) * GROUP_GRID);
                    TerrainSample sample = this.terrain.sample(x, z);
                    if (eligible(sample)) {
                        cx = x;
                        cz = z;
                        center = sample;
                        break;
                    }
                }
                if (center == null) {
                    continue;
                }

                // Gradient of the bank distance gives the direction across the ravine; its perpendicular runs along it.
                double nx = this.terrain.sample(cx + 4, cz).ravineFloorDistance()
                    - this.terrain.sample(cx - 4, cz).ravineFloorDistance();
                double nz = this.terrain.sample(cx, cz + 4).ravineFloorDistance()
                    - this.terrain.sample(cx, cz - 4).ravineFloorDistance();
                double length = Math.hypot(nx, nz);
                // A near-zero gradient gives no usable direction, so the group is skipped rather
                // than dividing by almost nothing.
                if (length < 0.01) {
                    continue;
                }

                // (tx, tz) is the normal turned 90 degrees, pointing along the ravine, and (nx,
                // nz) is then normalised to point across it.
                double tx = -nz / length;
                double tz = nx / length;
                nx /= length;
                nz /= length;
                int count = GROUP_MIN_SIZE + (int) (unit(gx, gz, 5142383564316347640L) * GROUP_EXTRA_SIZE);
                for (int index = 0; index < count; index++) {
                    // Trees are spaced 9 blocks apart, centred on the group centre, with ±3
                    // jitter; for example, count 3 gives base offsets -9, 0 and 9.
                    double along = (index - (count - 1) * 0.5) * 9.0 + (unit(gx, gz, 4895914046367619725L + index * 23L) - 0.5) * 6.0;
                    double across = (unit(gx, gz, 7860932006114871390L + index * 29L) - 0.5) * 6.0;
                    int x = (int) Math.round(cx + tx * along + nx * across);
                    int z = (int) Math.round(cz + tz * along + nz * across);
                    // Trunks must be at least 2 blocks from each chunk edge so the radius-2 canopy
                    // stays inside this chunk, so the two-block border strip of any chunk gets no
                    // trunk.
                    if (x < minX + CANOPY_RADIUS || x > minX + 15 - CANOPY_RADIUS
                        || z < minZ + CANOPY_RADIUS || z > minZ + 15 - CANOPY_RADIUS) {
                        continue;
                    }
                    TerrainSample sample = this.terrain.sample(x, z);
                    if (!eligible(sample)) {
                        continue;
                    }
                    // At along 120 smoothStep is 0 and no tree passes, at 147.5 it is 0.5, and
                    // from 175 every eligible tree passes.
                    if (unit(x, z, 3557776212334260330L) > smoothStep(FIRST_TREE_ALONG, FULL_DENSITY_ALONG, sample.ravineAlongDistance())) {
                        continue;
                    }
                    if (nearbyLakes == null) {
                        nearbyLakes = this.lakes.lakesNear(minX, minZ);
                    }
                    CanyonRavineLakeField.LakeColumn shore = this.lakes.column(nearbyLakes, x, z, sample);
                    if (shore != null && shore.flooded()) {
                        continue;
                    }
                    int y = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
                    // Kind 0, about 66%, is a spruce log with spruce leaves and height 9 to 12;
                    // kind 1 is an oak log with acacia leaves and height 7 to 10.
                    int kind = unit(x, z, 3421166927532526005L) < 0.66 ? 0 : 1;
                    int height = (kind == 0 ? 9 : 7) + (int) (unit(x, z, 2211430678366147215L) * 4.0);
                    // Keeps the ground at y - 1 inside the world and leaves room below the maximum
                    // height for the top leaf layer at y + height.
                    if (y <= level.getMinBuildHeight() + 1 || y + height + 1 >= level.getMaxBuildHeight()) {
                        continue;
                    }
                    if (!clearFootprint(level, x, y, z, height)) {
                        continue;
                    }
                    build(level, x, y, z, kind, height);
                }
            }
        }
    }

    private static boolean eligible(TerrainSample sample) {
        return !sample.canyonMainMassVisible()
            && sample.canyonOutlineDistance() < -55.0
            && sample.ravineEntryBlend() >= 0.90
            && sample.ravineAlongDistance() >= FIRST_TREE_ALONG
            && sample.ravineHalfWidth() >= MIN_HALF_WIDTH
            && sample.ravineHalfWidth() < MAX_HALF_WIDTH
            && sample.ravineFloorDistance() >= MIN_BANK_DISTANCE
            && sample.ravineFloorDistance() <= Math.min(MAX_BANK_DISTANCE, sample.ravineHalfWidth() - 12.0);
    }

    /**
     * Requires grass below and air or spruce or acacia leaves from y to y + height, so canopies
     * may overlap each other but never solid blocks.
     */
    private static boolean clearFootprint(WorldGenLevel level, int x, int y, int z, int height) {
        BlockPos ground = new BlockPos(x, y - 1, z);
        if (!level.getBlockState(ground).is(Blocks.GRASS_BLOCK)) {
            return false;
        }
        for (int h = 1; h <= height + 1; h++) {
            BlockState occupied = level.getBlockState(ground.above(h));
            if (!occupied.isAir() && !occupied.is(Blocks.SPRUCE_LEAVES) && !occupied.is(Blocks.ACACIA_LEAVES)) {
                return false;
            }
        }
        return true;
    }

    private static void build(WorldGenLevel level, int x, int y, int z, int kind, int height) {
        BlockState trunk = kind == 0 ? SPRUCE_LOG : OAK_LOG;
        BlockState foliage = kind == 0 ? SPRUCE_LEAVES : ACACIA_LEAVES;
        // The grass under the trunk becomes dirt.
        level.setBlock(new BlockPos(x, y - 1, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int h = 0; h < height; h++) {
            level.setBlock(new BlockPos(x, y + h, z), trunk, Block.UPDATE_CLIENTS);
        }

        // Spruce crowns span the top seven layers, height - 6 to height, and the others the top
        // three; the last layer sits one above the trunk top.
        int crownBase = kind == 0 ? height - 6 : height - 2;
        for (int h = crownBase; h <= height; h++) {
            int radius = h == height ? 1 : CANOPY_RADIUS;
            // Spruce layers at crownBase + 2 and + 5 shrink to radius 1, giving a tiered outline.
            if (kind == 0 && (h - crownBase) % 3 == 2) {
                radius = 1;
            }
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // At radius 2, the four corners (8 > 5) are cut; at radius 1, the full 3x3
                    // stays (2 ≤ 2).
                    if (dx * dx + dz * dz > radius * radius + 1) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x + dx, y + h, z + dz);
                    // Leaves fill only air, leaving the trunk and other trees' blocks in place.
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, foliage, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // Hashes seed, coordinates and salt into a deterministic value in [0, 1).
    private double unit(int x, int z, long salt) {
        // This mixing is identical to RavineRockPlacer.unit, so equal inputs give equal values in
        // both placers.
        long value = this.worldSeed ^ salt ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }

    /**
     * Clamps (value - a) / (b - a) to [0, 1] and returns 3t² - 2t³, which is 0 at a and 1 at b.
     */
    private static double smoothStep(double a, double b, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value - a) / (b - a)));
        return t * t * (3.0 - 2.0 * t);
    }
}

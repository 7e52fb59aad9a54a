/*
 * Grows redwood, spruce and small oak-and-acacia trees on ravine floors, one chunk at a time.
 * place walks each column of the chunk and keeps only columns that win the seeded spacing contest
 * in isTreeSite. It then rolls species and height and filters the column against terrain samples,
 * lake columns and the blocks already in the level, before build lays the trunk and a canopy.
 * Every random choice comes from unit, a pure hash of world seed, salt and coordinates, so a
 * column gets the same rolls no matter which chunk evaluates it.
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

public final class RavineTreePlacer {
    /**
     * Species codes passed around as kind: only REDWOOD gets a 2x2 trunk and the taller crown, and
     * only SMALL gets oak logs and the acacia canopy.
     */
    private static final int REDWOOD = 0;
    private static final int SPRUCE = 1;
    private static final int SMALL = 2;
    private static final int MIN_TREE_SPACING = 5;
    /**
     * Every isTreeSite call uses this salt, so a column has the same priority whether it is the
     * candidate or someone's neighbor.
     */
    private static final long SITE_SALT = 4790573085397062350L;
    /**
     * Bounds on ravineAlongDistance: there are no trees before 245, and the entry fade raises
     * acceptance from 0 at 245 to 1 at 330.
     */
    private static final double FIRST_TREE_ALONG = 245.0;
    private static final double FULL_DENSITY_ALONG = 330.0;
    private static final double MIN_HALF_WIDTH = 47.0;

    private static final BlockState SPRUCE_LOG = Blocks.SPRUCE_LOG.defaultBlockState();
    private static final BlockState OAK_LOG = Blocks.OAK_LOG.defaultBlockState();
    /**
     * PERSISTENT keeps the placed leaves from decaying when no log is in range.
     */
    private static final BlockState SPRUCE_LEAVES = Blocks.SPRUCE_LEAVES.defaultBlockState()
        .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState ACACIA_LEAVES = Blocks.ACACIA_LEAVES.defaultBlockState()
        .setValue(LeavesBlock.PERSISTENT, true);

    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineTreePlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // Fetched lazily by the first column that passes every terrain test, then reused for the
        // rest of the chunk, so chunks with no candidate never query the lake field.
        List<CanyonRavineLakeField.Lake> nearbyLakes = null;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // The cheapest rejections come first: spacing, then broad noise clearings below
                // -0.62, then a flat drop of about 4% of sites.
                if (!isTreeSite(x, z)
                        || noise(x, z, 94.0, 4983990593474290575L) < -0.62
                        || unit(x, z, 6803276802362093775L) > 0.96) {
                    continue;
                }
                double species = unit(x, z, 8511138901164040439L);
                // Worked split: species 0.10 gives REDWOOD, 0.50 gives SPRUCE and 0.85 gives
                // SMALL, so the shares are about 19%, 60% and 21%.
                int kind = species < 0.19 ? REDWOOD : species < 0.79 ? SPRUCE : SMALL;
                // The radius sets the floor-distance margin below and the offset of the probe
                // points in safeSurroundings.
                int radius = kind == SMALL ? 3 : 4;
                // unit is below 1 and the cast truncates, so heights are REDWOOD 25-39, SPRUCE
                // 17-26 and SMALL 7-11.
                int height = kind == REDWOOD
                    ? 25 + (int) (unit(x, z, 3880277356386951364L) * 15.0)
                    : kind == SPRUCE
                        ? 17 + (int) (unit(x, z, 3650862786903166227L) * 10.0)
                        : 7 + (int) (unit(x, z, 7203704228925795015L) * 5.0);
                TerrainSample sample = terrain.sample(x, z);
                // The column must be deep inside the canyon outline, off the visible main mass, in
                // the fully blended ravine past the first-tree distance, and in a ravine at least
                // 47 wide. Its floor distance must lie between radius + 5 and min(56, halfWidth -
                // 18); for example, halfWidth 60 allows 9..42 for a spruce.
                if (sample.canyonOutlineDistance() >= -55.0
                        || sample.canyonMainMassVisible()
                        || sample.ravineEntryBlend() < 0.90
                        || sample.ravineAlongDistance() < FIRST_TREE_ALONG
                        || sample.ravineHalfWidth() < MIN_HALF_WIDTH
                        || sample.ravineFloorDistance() < radius + 5.0
                        || sample.ravineFloorDistance() > Math.min(56.0, sample.ravineHalfWidth() - 18.0)) {
                    continue;
                }
                double entryFade = smoothStep(FIRST_TREE_ALONG, FULL_DENSITY_ALONG, sample.ravineAlongDistance());
                // Thinning near the entry: at along 287.5 the fade is 0.5, so about half the
                // remaining sites survive, and from 330 on every site passes.
                if (unit(x, z, 7893709875659904480L) > entryFade) {
                    continue;
                }
                if (nearbyLakes == null) nearbyLakes = lakes.lakesNear(minX, minZ);
                CanyonRavineLakeField.LakeColumn shore = lakes.column(nearbyLakes, x, z, sample);
                if (shore != null && shore.flooded()) continue;
                // On a dry lake shore the tree stands one block above the lake bed instead of on
                // the sampled surface.
                int y = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
                // The top leaf layer sits at y + height, so it must stay below the build limit;
                // the lower bound keeps the dirt block at y - 1 at least one block above the world
                // floor.
                if (y + height + 1 >= level.getMaxBuildHeight()
                        || y <= level.getMinBuildHeight() + 1
                        || !clearFootprint(level, x, y, z, kind, height)
                        || !safeSurroundings(x, y, z, radius)) {
                    continue;
                }
                build(level, x, y, z, kind, height);
            }
        }
    }

    /** Spacing is decided from the whole site field, so neighboring chunks reach the same answer. */
    private boolean isTreeSite(int x, int z) {
        // A site must beat every other column within Euclidean distance under 5 (dx² + dz² < 25),
        // so any two accepted sites are at least 5 blocks apart.
        double priority = unit(x, z, SITE_SALT);
        int reach = 4;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if ((dx == 0 && dz == 0) || dx * dx + dz * dz >= 25) continue;
                double other = unit(x + dx, z + dz, SITE_SALT);
                // Ties go to the smaller x, then the smaller z: a neighbor at negative dx, or at
                // the same x with negative dz, wins an equal priority, so exactly one of two tied
                // columns survives.
                if (other > priority || (other == priority && (dx < 0 || (dx == 0 && dz < 0)))) return false;
            }
        }
        return true;
    }

    /**
     * Each trunk column needs grass below it, and only air or the two canopy leaf kinds in the
     * blocks the logs will fill. A tree may grow through another tree's leaves but never through
     * its logs.
     */
    private boolean clearFootprint(WorldGenLevel level, int x, int y, int z, int kind, int height) {
        int trunkWidth = kind == REDWOOD ? 2 : 1;
        for (int dx = 0; dx < trunkWidth; dx++) {
            for (int dz = 0; dz < trunkWidth; dz++) {
                BlockPos ground = new BlockPos(x + dx, y - 1, z + dz);
                if (!level.getBlockState(ground).is(Blocks.GRASS_BLOCK)) return false;
                for (int h = 1; h <= height; h++) {
                    BlockState occupied = level.getBlockState(ground.above(h));
                    if (!occupied.isAir() && !occupied.is(Blocks.SPRUCE_LEAVES) && !occupied.is(Blocks.ACACIA_LEAVES)) return false;
                }
            }
        }
        return true;
    }

    private boolean safeSurroundings(int x, int y, int z, int radius) {
        // Probes the eight points at offsets of -radius, 0 or radius on each axis (the corners and
        // edge midpoints of a square) and skips the trunk itself.
        for (int dx = -radius; dx <= radius; dx += radius) {
            for (int dz = -radius; dz <= radius; dz += radius) {
                if (dx == 0 && dz == 0) continue;
                TerrainSample edge = terrain.sample(x + dx, z + dz);
                // Any probe on the main mass, near the outline, at floor distance 4 or less, or
                // more than 11 blocks above or below the planned base rejects the tree.
                if (edge.canyonMainMassVisible()
                        || edge.canyonOutlineDistance() >= -55.0
                        || edge.ravineFloorDistance() <= 4.0
                        || Math.abs(edge.surfaceHeight() - y) > 11) {
                    return false;
                }
            }
        }
        return true;
    }

    private void build(WorldGenLevel level, int x, int y, int z, int kind, int height) {
        int width = kind == REDWOOD ? 2 : 1;
        BlockState log = kind == SMALL ? OAK_LOG : SPRUCE_LOG;
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                BlockPos ground = new BlockPos(x + dx, y - 1, z + dz);
                // The grass under each trunk column becomes dirt, and logs fill y to y + height -
                // 1.
                level.setBlock(ground, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int h = 0; h < height; h++) {
                    BlockPos target = new BlockPos(x + dx, y + h, z + dz);
                    level.setBlock(target, log, Block.UPDATE_CLIENTS);
                }
            }
        }

        if (kind == SMALL) {
            // The small canopy starts level with the top log, so its first layer rings the trunk
            // tip.
            smallCanopy(level, x, y + height - 1, z);
        } else {
            coniferCanopy(level, x, y, z, kind, height);
        }
    }

    private void coniferCanopy(WorldGenLevel level, int x, int y, int z, int kind, int height) {
        // The crown covers layers base through height, the last one sitting one block above the
        // top log; base is at least 8 for redwoods and 4 for spruces.
        int crownHeight = kind == REDWOOD ? 17 : 13;
        int base = height - crownHeight;
        BlockState leaves = SPRUCE_LEAVES;
        for (int h = base; h <= height; h++) {
            double up = (double) (h - base) / crownHeight;
            // The radius shrinks with the fraction climbed. For a spruce of height 20 and base 7:
            // layer 7 (up 0) has radius 3, layer 15 (up 0.62) radius 2, layer 18 (up 0.85) radius
            // 1, and the top layer is forced to 1.
            int radius = kind == REDWOOD ? (up > 0.80 ? 2 : up > 0.55 ? 3 : 4)
                : (up > 0.82 ? 1 : up > 0.55 ? 2 : 3);
            if (h == height) radius = 1;
            for (int dx = -radius; dx <= radius + (kind == REDWOOD ? 1 : 0); dx++) {
                for (int dz = -radius; dz <= radius + (kind == REDWOOD ? 1 : 0); dz++) {
                    // Redwood layers get an extra row and column and are measured from a center
                    // shifted half a block, so the disc is centered on the 2x2 trunk.
                    double ox = dx - (kind == REDWOOD ? 0.5 : 0.0);
                    double oz = dz - (kind == REDWOOD ? 0.5 : 0.0);
                    // Jitter in [-0.40, 0.40) roughens the disc edge, and the salt changes with h,
                    // so each layer gets its own outline.
                    double edge = unit(x + dx, z + dz, 1899848549155483590L + h * 47L) * 0.80 - 0.40;
                    if (Math.hypot(ox, oz) > radius + edge) continue;
                    BlockPos pos = new BlockPos(x + dx, y + h, z + dz);
                    // Only air is filled, so trunk logs and existing blocks stay as they are.
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, leaves, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private void smallCanopy(WorldGenLevel level, int x, int top, int z) {
        for (int h = 0; h <= 3; h++) {
            // Four layers rise from the top log with radii 2, 3, 2, 1. The jitter lies in [-0.35,
            // 0.15), so an edge shrinks by up to 0.35 or grows by under 0.15.
            int radius = h == 3 ? 1 : h == 1 ? 3 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.hypot(dx, dz) > radius + unit(x + dx, z + dz, -8388866940857165986L + h * 79L) * 0.50 - 0.35) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x + dx, top + h, z + dz);
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, ACACIA_LEAVES, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Value noise: signed lattice values on a grid of spacing scale are blended with the smooth
     * curve, giving a continuous result between -1 and 1.
     */
    private double noise(int x, int z, double scale, long salt) {
        double gx = x / scale;
        double gz = z / scale;
        int x0 = (int) Math.floor(gx);
        int z0 = (int) Math.floor(gz);
        double tx = smooth(gx - x0);
        double tz = smooth(gz - z0);
        return lerp(
            lerp(signed(x0, z0, salt), signed(x0 + 1, z0, salt), tx),
            lerp(signed(x0, z0 + 1, salt), signed(x0 + 1, z0 + 1, salt), tx),
            tz
        );
    }

    private double signed(int x, int z, long salt) {
        return unit(x, z, salt) * 2.0 - 1.0;
    }

    /**
     * Mixes seed, salt and coordinates with the SplitMix64 finalizer steps, then scales the top 53
     * bits by 2^-53 to get a double in [0, 1).
     */
    private double unit(int x, int z, long salt) {
        long value = worldSeed
            ^ salt
            ^ ((long) x * 341873128712L)
            ^ ((long) z * 132897987541L);
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return (value >>> 11) * (1.0 / 9007199254740992.0);
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Maps value from [a, b] onto 0..1, clamps it, then eases it. For example, a = 245, b = 330
     * and value = 266.25 give t = 0.25 and a result of 0.15625.
     */
    private static double smoothStep(double a, double b, double value) {
        return smooth(Math.max(0.0, Math.min(1.0, (value - a) / (b - a))));
    }

    private static double lerp(double a, double b, double t) {
        return a + ((b - a) * t);
    }
}

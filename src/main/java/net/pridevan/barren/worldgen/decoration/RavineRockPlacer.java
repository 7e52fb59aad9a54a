/*
 * Scatters small loose stones and, in some chunks, one low boulder on dry ravine floor during
 * chunk decoration. place tests one sample at the chunk centre, fetches nearby lakes once, and
 * passes both to placeStones and then to placeBoulder. Every random choice comes from unit, a hash
 * of world seed, coordinates and a salt, so a given seed and chunk always yield the same rocks. A
 * column on a lake shore places its rock one block above the bed, flooded columns are skipped, and
 * blocks are written only over air, short grass or fern, on top of one of the listed ground
 * blocks.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class RavineRockPlacer {
    /**
     * With two attempts, only attempt 0 passes the modulo-3 test below, so at most one attempt can
     * add a second stone beside the first.
     */
    private static final int STONE_ATTEMPTS_PER_CHUNK = 2;
    /**
     * A qualifying chunk tries a boulder when its chunk-seeded unit value is below 0.36.
     */
    private static final double BOULDER_CHANCE = 0.36;
    /**
     * Share of small stones that become slabs instead of full blocks.
     */
    private static final double SMALL_STONE_SLAB_CHANCE = 0.45;
    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineRockPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // One sample at block offset (8, 8) gates the whole chunk, and the per-position tests
        // below are stricter.
        TerrainSample middle = terrain.sample(minX + 8, minZ + 8);
        // The chunk is skipped unless the centre's outline distance is below -55, its floor
        // distance at least -10 and its along distance at least 100.
        if (middle.canyonOutlineDistance() >= -55.0
            || middle.ravineFloorDistance() < -10.0
            || middle.ravineAlongDistance() < 100.0) {
            return;
        }

        // Fetched once and reused by every column test in both placers below.
        List<CanyonRavineLakeField.Lake> nearbyLakes = this.lakes.lakesNear(minX, minZ);
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        placeStones(level, minX, minZ, chunkX, chunkZ, nearbyLakes);
        // This roll depends only on the chunk coordinates, so about 36% of qualifying chunks
        // attempt a boulder.
        if (unit(chunkX, chunkZ, 4781049817758240975L) < BOULDER_CHANCE) {
            placeBoulder(level, minX, minZ, chunkX, chunkZ, nearbyLakes);
        }
    }

    private void placeStones(
        WorldGenLevel level,
        int minX,
        int minZ,
        int chunkX,
        int chunkZ,
        List<CanyonRavineLakeField.Lake> nearbyLakes
    ) {
        for (int attempt = 0; attempt < STONE_ATTEMPTS_PER_CHUNK; attempt++) {
            // unit is in [0, 1), so multiplying by 16 and truncating gives an offset of 0 to 15
            // inside the chunk, and the salt changes per attempt.
            int x = minX + (int) (unit(chunkX, chunkZ, 1823318417679639135L + attempt * 13L) * 16.0);
            int z = minZ + (int) (unit(chunkX, chunkZ, 7429784495046565260L + attempt * 17L) * 16.0);
            TerrainSample sample = this.terrain.sample(x, z);
            // The floor distance must also be at most half width minus 2; for example, a half
            // width of 20 allows floor distances from 5 to 18.
            if (!ravineGround(sample, 125.0, 5.0)
                || sample.ravineFloorDistance() > sample.ravineHalfWidth() - 2.0) {
                continue;
            }
            CanyonRavineLakeField.LakeColumn shore = this.lakes.column(nearbyLakes, x, z, sample);
            if (shore != null && shore.flooded()) {
                continue;
            }
            // On a lake shore the stone rests one block above the bed, and otherwise on the
            // sampled surface.
            int y = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
            BlockPos pos = new BlockPos(x, y, z);
            // UPDATE_CLIENTS only notifies clients, without neighbour block updates. The y > min build
            // height test in inWorld keeps pos.below() inside the world.
            if (inWorld(level, y) && solidGround(level.getBlockState(pos.below())) && canReplace(level.getBlockState(pos))) {
                level.setBlock(pos, smallStoneAt(x, z), Block.UPDATE_CLIENTS);
                // The x < minX + 15 test keeps the neighbour at x + 1 inside this chunk.
                if (attempt % 3 == 0 && x < minX + 15) {
                    int nextX = x + 1;
                    TerrainSample next = this.terrain.sample(nextX, z);
                    CanyonRavineLakeField.LakeColumn nextShore = this.lakes.column(nearbyLakes, nextX, z, next);
                    int nextY = nextShore == null ? next.surfaceHeight() : nextShore.bedY() + 1;
                    BlockPos nextPos = new BlockPos(nextX, nextY, z);
                    // The neighbour repeats the ground, flood and block tests and must lie within
                    // one block of the first stone's height.
                    if (ravineGround(next, 125.0, 5.0)
                        && (nextShore == null || !nextShore.flooded())
                        && Math.abs(nextY - y) <= 1
                        && solidGround(level.getBlockState(nextPos.below()))
                        && canReplace(level.getBlockState(nextPos))) {
                        level.setBlock(nextPos, smallStoneAt(nextX, z), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private void placeBoulder(
        WorldGenLevel level,
        int minX,
        int minZ,
        int chunkX,
        int chunkZ,
        List<CanyonRavineLakeField.Lake> nearbyLakes
    ) {
        // Up to six tries, and the first that passes every check builds its boulder and returns,
        // so there is at most one boulder per chunk.
        for (int attempt = 0; attempt < 6; attempt++) {
            // Centres are offset 4 to 11 from the chunk corner, so a radius of at most 3 keeps
            // every column between offsets 1 and 14.
            int x = minX + 4 + (int) (unit(chunkX, chunkZ, 5541857872221244185L + attempt * 19L) * 8.0);
            int z = minZ + 4 + (int) (unit(chunkX, chunkZ, 8663435901152928975L + attempt * 23L) * 8.0);
            TerrainSample sample = this.terrain.sample(x, z);
            // For example, a half width of 50 caps the floor distance at min(43, 33) = 33, and the
            // lower bound is 10.
            if (!ravineGround(sample, 225.0, 10.0)
                || sample.ravineFloorDistance() > Math.min(43.0, sample.ravineHalfWidth() - 17.0)) {
                continue;
            }
            CanyonRavineLakeField.LakeColumn shore = this.lakes.column(nearbyLakes, x, z, sample);
            if (shore != null && shore.flooded()) {
                continue;
            }

            int centerY = shore == null ? sample.surfaceHeight() : shore.bedY() + 1;
            BlockPos center = new BlockPos(x, centerY, z);
            // The height check is made at centreY + 4, and the centre itself must sit on listed
            // ground in a replaceable block.
            if (!inWorld(level, centerY + 4)
                || !solidGround(level.getBlockState(center.below()))
                || !canReplace(level.getBlockState(center))) {
                continue;
            }

            // Radii are 2 or 3 and height is 2 to 4, all hashed from the centre position.
            int radiusX = 2 + (int) (unit(x, z, 1547788251920777355L) * 2.0);
            int radiusZ = 2 + (int) (unit(x, z, 3960944999404257870L) * 2.0);
            int height = 2 + (int) (unit(x, z, 7606098415380910380L) * 3.0);
            for (int dx = -radiusX; dx <= radiusX; dx++) {
                for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                    int px = x + dx;
                    int pz = z + dz;
                    // radial is the distance on an ellipse scaled so the rim is 1.0, and each
                    // column's cutoff lies between 0.95 and 1.18; for example, dx = 2 with radiusX
                    // 2 and dz = 0 gives 1.0, which is kept only if that column's cutoff exceeds
                    // 1.0.
                    double radial = Math.hypot(dx / (double) radiusX, dz / (double) radiusZ);
                    if (radial > 0.95 + unit(px, pz, 9021993882526685550L) * 0.23) {
                        continue;
                    }
                    TerrainSample local = this.terrain.sample(px, pz);
                    // Outer columns use looser limits than the centre: a floor distance of at
                    // least 6 and at most half width minus 13.
                    if (!ravineGround(local, 225.0, 6.0)
                        || local.ravineFloorDistance() > local.ravineHalfWidth() - 13.0) {
                        continue;
                    }
                    CanyonRavineLakeField.LakeColumn lake = this.lakes.column(nearbyLakes, px, pz, local);
                    if (lake != null && lake.flooded()) {
                        continue;
                    }
                    int y = lake == null ? local.surfaceHeight() : lake.bedY() + 1;
                    // Columns more than 3 blocks above or below the centre are dropped, keeping
                    // the boulder compact on slopes.
                    if (Math.abs(y - centerY) > 3) {
                        continue;
                    }
                    BlockPos base = new BlockPos(px, y, pz);
                    if (!solidGround(level.getBlockState(base.below()))) {
                        continue;
                    }
                    // Height tapers to 27% at radial 1, gets up to 0.6 added before rounding, and
                    // is at least 1; for example, height 4 at radial 0.5 gives 2.54 plus noise.
                    int columnHeight = Math.max(
                        1,
                        (int) Math.round(height * (1.0 - radial * 0.73) + unit(px, pz, 1828298874350829735L) * 0.6)
                    );
                    // Stacking stops at the first block that is not replaceable, so existing
                    // blocks are never overwritten.
                    for (int h = 0; h < columnHeight; h++) {
                        BlockPos pos = base.above(h);
                        if (!canReplace(level.getBlockState(pos))) {
                            break;
                        }
                        level.setBlock(pos, stoneAt(px, pz), Block.UPDATE_CLIENTS);
                    }
                }
            }
            return;
        }
    }

    /**
     * The ravine test shared by stones and boulders, with the along and floor minimums passed in
     * by the caller.
     */
    private static boolean ravineGround(TerrainSample sample, double minAlong, double minWall) {
        return !sample.canyonMainMassVisible()
            && sample.canyonOutlineDistance() < -55.0
            && sample.ravineEntryBlend() >= 0.90
            && sample.ravineAlongDistance() >= minAlong
            && sample.ravineFloorDistance() >= minWall;
    }

    private static boolean solidGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
            || state.is(Blocks.PACKED_MUD)
            || state.is(Blocks.SAND)
            || state.is(Blocks.STONE)
            || state.is(Blocks.ANDESITE)
            || state.is(Blocks.GRAVEL);
    }

    private static boolean canReplace(BlockState state) {
        return state.isAir() || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN);
    }

    /**
     * Strict inequality at the bottom keeps y - 1 a valid position for the ground check.
     */
    private static boolean inWorld(WorldGenLevel level, int y) {
        return y > level.getMinBuildHeight() && y < level.getMaxBuildHeight();
    }

    /**
     * The colour hash picks stone below 0.51, andesite up to 0.87 and mossy cobblestone otherwise,
     * roughly 51/36/13 percent.
     */
    private BlockState stoneAt(int x, int z) {
        double color = unit(x, z, 4867118637132115500L);
        return color < 0.51
            ? Blocks.STONE.defaultBlockState()
            : color < 0.87
            ? Blocks.ANDESITE.defaultBlockState()
            : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
    }

    private BlockState smallStoneAt(int x, int z) {
        if (unit(x, z, 3659356081913421915L) >= SMALL_STONE_SLAB_CHANCE) {
            return stoneAt(x, z);
        }
        // This reuses the colour salt of stoneAt, so a column gets the same material whether it
        // becomes a slab or a full block.
        double color = unit(x, z, 4867118637132115500L);
        return color < 0.51
            ? Blocks.STONE_SLAB.defaultBlockState()
            : color < 0.87
            ? Blocks.ANDESITE_SLAB.defaultBlockState()
            : Blocks.MOSSY_COBBLESTONE_SLAB.defaultBlockState();
    }

    // Hashes seed, coordinates and salt into a deterministic value in [0, 1).
    private double unit(int x, int z, long salt) {
        // The seed, salt and coordinates scaled by large constants are xored together, then mixed
        // by three xor-shift steps and two multiply steps; the top 53 bits times 2^-53 give the
        // result.
        long value = this.worldSeed ^ salt ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }
}

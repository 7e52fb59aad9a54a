/*
 * Spawns at most one frog per chunk during generation, on dry ground at a ravine lake's edge.
 * place gates on the centre sample and requires at least one nearby lake. It then seeds a
 * RandomSource from the chunk position, so the chance roll and the 16 position tries repeat for
 * the same world. A position must pass the terrain tests and lie in a lake column that is not
 * flooded. It needs a free block on suitable ground near the lake's water level, and waterWithin
 * must confirm real water blocks close by. The first position that passes gets the frog.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.List;

import net.pridevan.barren.worldgen.ravine.CanyonRavineLakeField;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RavineFrogPlacer {
    private static final double CHUNK_CHANCE = 0.34D;
    private static final int POSITION_ATTEMPTS = 16;
    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineFrogPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenRegion region) {
        ChunkPos chunk = region.getCenter();
        int startX = chunk.getMinBlockX(), startZ = chunk.getMinBlockZ();
        TerrainSample center = terrain.sample(startX + 8, startZ + 8);
        // This gate is looser than the other placers: the floor distance only has to be at least
        // -32, not positive.
        if (center.ravineFloorDistance() < -32.0D || center.canyonOutlineDistance() >= -55.0D) {
            return;
        }
        List<CanyonRavineLakeField.Lake> nearbyLakes = lakes.lakesNear(startX, startZ);
        if (nearbyLakes.isEmpty()) return;
        // Multiplying the int chunk coordinates by long constants promotes them to long before the
        // xor, so high bits are not lost.
        RandomSource random = RandomSource.create(mix(worldSeed ^ (chunk.x * 341_873_128_712L)
                ^ (chunk.z * 132_897_987_541L) ^ 0x45A8F09C2DE176B3L));
        // The chance roll is the first draw, so it and the later position draws form one fixed
        // sequence per chunk.
        if (random.nextDouble() >= CHUNK_CHANCE) return;
        for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
            int x = startX + random.nextInt(16), z = startZ + random.nextInt(16);
            TerrainSample sample = terrain.sample(x, z);
            if (sample.canyonMainMassVisible()
                    || sample.canyonOutlineDistance() >= -55.0D
                    || sample.ravineEntryBlend() < 0.90D
                    || sample.ravineFloorDistance() < 9.0D) continue;
            CanyonRavineLakeField.LakeColumn lake = lakes.column(nearbyLakes, x, z, sample);
            // The column must belong to a lake (non-null) and still be dry.
            if (lake == null || lake.flooded()) continue;
            int y = region.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos position = new BlockPos(x, y, z);
            // y is the first block above the heightmap, with two blocks of room above it. It must
            // lie within 2 of waterY + 1; for example, water at 62 accepts y from 61 to 65.
            if (y <= region.getMinBuildHeight() || y + 2 >= region.getMaxBuildHeight()
                    || (!region.getBlockState(position).isAir() && !region.getBlockState(position).is(Blocks.SHORT_GRASS)
                    && !region.getBlockState(position).is(Blocks.FERN))
                    || (!region.getBlockState(position.below()).is(Blocks.GRASS_BLOCK)
                    && !region.getBlockState(position.below()).is(Blocks.PACKED_MUD)
                    && !region.getBlockState(position.below()).is(Blocks.MUD))
                    || Math.abs(y - lake.waterY() - 1) > 2
                    || !waterWithin(region, nearbyLakes, x, z, lake.waterY())) continue;
            Frog frog = EntityType.FROG.create(region.getLevel());
            // If the entity cannot be created, the chunk is abandoned rather than trying the
            // remaining positions.
            if (frog == null) return;
            frog.moveTo(x + 0.5D, y, z + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            frog.finalizeSpawn(region, region.getCurrentDifficultyAt(position),
                    MobSpawnType.CHUNK_GENERATION, null);
            // Returning right after the spawn keeps the chunk at one frog.
            region.addFreshEntity(frog); return;
        }
    }

    /**
     * Scans the disc dx² + dz² ≤ 16, which is 49 columns. It needs a flooded lake column that also
     * holds an actual water block at waterY.
     */
    private boolean waterWithin(WorldGenRegion region, List<CanyonRavineLakeField.Lake> nearbyLakes, int x, int z, int waterY) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (dx * dx + dz * dz > 16) continue;
                int nearX = x + dx, nearZ = z + dz;
                // Only columns in the frog's own 16-block chunk are read, so water just across a
                // chunk border does not count.
                if ((nearX >> 4) != (x >> 4) || (nearZ >> 4) != (z >> 4)) continue;
                CanyonRavineLakeField.LakeColumn lake = lakes.column(nearbyLakes, nearX, nearZ, terrain.sample(nearX, nearZ));
                if (lake != null && lake.flooded() && region.getBlockState(new BlockPos(nearX, waterY, nearZ)).is(Blocks.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same scramble as unit in the other placers, but returns the raw long as a
     * RandomSource seed.
     */
    private static long mix(long value) {
        value ^= value >>> 30; value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27; value *= -7_723_592_293_110_705_685L;
        return value ^ (value >>> 31);
    }
}

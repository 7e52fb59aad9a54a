/*
 * Lays at most one group of stripped oak logs flat on the ground in a chunk, well inside a ravine
 * floor and away from the canyon. place first gates the whole chunk on the terrain sample at its
 * centre and one seeded roll, then tries up to seven seeded start positions. Each start lays a 2
 * to 4 block log along X or Z, skipping any segment that fails habitat, is flooded, or has no
 * grass, packed mud or sand below it. Every roll comes from unit, a hash of the world seed,
 * coordinates and a salt, so the same world always places the same logs.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.List;

import net.pridevan.barren.worldgen.ravine.CanyonRavineLakeField;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class RavineDriftwoodPlacer {
    /**
     * A chunk passes its roll when unit is below 0.32, so roughly a third of the chunks that meet
     * the terrain gate get driftwood.
     */
    private static final double CHUNK_CHANCE = 0.32D;
    private static final int POSITION_ATTEMPTS = 7;
    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineDriftwoodPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX(), startZ = chunk.getPos().getMinBlockZ();
        int chunkX = chunk.getPos().x, chunkZ = chunk.getPos().z;
        TerrainSample center = terrain.sample(startX + 8, startZ + 8);
        // The whole chunk is skipped unless the centre's floor distance is positive, its canyon
        // outline distance is below -55, and the chunk roll succeeds.
        if (center.ravineFloorDistance() <= 0.0D
                || center.canyonOutlineDistance() >= -55.0D
                || unit(chunkX, chunkZ, 7942754290384024185L) >= CHUNK_CHANCE) {
            return;
        }
        List<CanyonRavineLakeField.Lake> nearbyLakes = lakes.lakesNear(startX, startZ);
        for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
            // The offset is 2 plus floor(unit * 11), which gives local 2..12. With at most four
            // segments the log ends by local 15, so every segment stays in this chunk. The attempt
            // index shifts the salt, so each attempt draws a new value.
            int x = startX + 2 + (int) (unit(chunkX, chunkZ, 3551766579655323855L + attempt * 17L) * 11.0D);
            int z = startZ + 2 + (int) (unit(chunkX, chunkZ, 8728510080741864555L + attempt * 19L) * 11.0D);
            TerrainSample sample = terrain.sample(x, z);
            if (!habitat(sample)) continue;
            // This is keyed by block position, not chunk, so the orientation depends only on the
            // chosen start.
            boolean xAxis = unit(x, z, 4799559355799713455L) < 0.5D;
            // 2 + floor(unit * 3) gives a length of 2, 3 or 4.
            int length = 2 + (int) (unit(x, z, 1924230667879982940L) * 3.0D);
            int y = sample.surfaceHeight();
            if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) continue;
            BlockState driftwood = Blocks.STRIPPED_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, xAxis ? Direction.Axis.X : Direction.Axis.Z);
            boolean placed = false;
            for (int offset = 0; offset < length; offset++) {
                int segmentX = x + (xAxis ? offset : 0), segmentZ = z + (xAxis ? 0 : offset);
                TerrainSample segment = terrain.sample(segmentX, segmentZ);
                // A segment more than one block above or below the start height is skipped, not
                // ended, so a log can have gaps.
                if (!habitat(segment) || Math.abs(segment.surfaceHeight() - y) > 1) continue;
                CanyonRavineLakeField.LakeColumn lake = lakes.column(nearbyLakes, segmentX, segmentZ, segment);
                if (lake != null && lake.flooded()) continue;
                BlockPos position = new BlockPos(segmentX, segment.surfaceHeight(), segmentZ);
                if (solidGround(level.getBlockState(position.below())) && canReplace(level.getBlockState(position))) {
                    level.setBlock(position, driftwood, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
            // The search stops only after at least one block was actually set; an attempt that
            // placed nothing lets the next one try.
            if (placed) return;
        }
    }

    /**
     * The floor distance must be at least 8 and at most the half width minus 4. For example, a
     * half width of 20 allows floor distances of 8 to 16.
     */
    private static boolean habitat(TerrainSample sample) {
        return !sample.canyonMainMassVisible()
                && sample.canyonOutlineDistance() < -55.0D
                && sample.ravineEntryBlend() >= 0.90D
                && sample.ravineAlongDistance() >= 160.0D
                && sample.ravineFloorDistance() >= 8.0D
                && sample.ravineFloorDistance() <= sample.ravineHalfWidth() - 4.0D;
    }

    private static boolean solidGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PACKED_MUD) || state.is(Blocks.SAND);
    }

    private static boolean canReplace(BlockState state) {
        return state.isAir() || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN);
    }

    /**
     * Xors the seed, salt and scaled coordinates, then scrambles them with xor-shift and multiply
     * rounds. The top 53 bits times 2^-53 give a double in [0, 1).
     */
    private double unit(int x, int z, long salt) {
        long value = worldSeed ^ salt ^ ((long) x * 341_873_128_712L) ^ ((long) z * 132_897_987_541L);
        value ^= value >>> 30; value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27; value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }
}

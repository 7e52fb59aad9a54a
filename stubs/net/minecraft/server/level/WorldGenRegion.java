// Stand-in for the host's WorldGenRegion (Minecraft 1.21.1 is not rebuilt here): the chunk being decorated and its eight
// neighbours. Reads outside them see air and writes outside them are dropped, as the host refuses them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Reads outside the region give air here and heights there give the minimum build height, where
 * the server's region stops with an error; added entities go straight into the level's list rather
 * than into the chunk being generated.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;
    private final RandomSource random;

    public WorldGenRegion(ServerLevel level, ChunkPos center) {
        this.level = level;
        this.center = center;
        this.random = RandomSource.create(level.getSeed() ^ (center.x * 341873128712L) ^ (center.z * 132897987541L));
    }

    public ChunkPos getCenter() {
        return center;
    }

    private ChunkAccess chunkAt(int x, int z) {
        ChunkPos pos = new ChunkPos(x >> 4, z >> 4);
        if (Math.abs(pos.x - center.x) > 1 || Math.abs(pos.z - center.z) > 1) {
            return null;
        }
        return level.chunkIfFilled(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos position) {
        ChunkAccess chunk = chunkAt(position.getX(), position.getZ());
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(position);
    }

    @Override
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        ChunkAccess chunk = chunkAt(position.getX(), position.getZ());
        return chunk != null && chunk.setBlockState(position, state, false) != null;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = chunkAt(x, z);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x, z);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos position) {
        return level.getBiome(position);
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return level.entities().add(entity);
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }
}

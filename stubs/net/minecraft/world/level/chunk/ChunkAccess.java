// Stand-in for the host's ChunkAccess (Minecraft 1.21.1 is not rebuilt here): a chunk that stores the states written to
// it and computes its heightmaps from them.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final BlockState[] states;

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.states = new BlockState[16 * 16 * height];
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getMaxBuildHeight() {
        return minY + height;
    }

    private int index(BlockPos position) {
        int y = position.getY() - minY;
        return y < 0 || y >= height ? -1 : ((y * 16) + (position.getZ() & 15)) * 16 + (position.getX() & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos position) {
        int index = index(position);
        BlockState state = index < 0 ? null : states[index];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Returns the state that was there, or null when y is outside the chunk. */
    public BlockState setBlockState(BlockPos position, BlockState state, boolean moved) {
        int index = index(position);
        if (index < 0) {
            return null;
        }
        BlockState previous = getBlockState(position);
        states[index] = state;
        return previous;
    }

    /** The y above the highest block the type counts, or the minimum y when none; x and z may be world or local. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = minY + height - 1; y >= minY; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minY;
    }
}

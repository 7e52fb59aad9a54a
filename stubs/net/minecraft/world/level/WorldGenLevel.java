// Stand-in for the host's WorldGenLevel (Minecraft 1.21.1 is not rebuilt here): what generation code may read and write.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface WorldGenLevel extends ServerLevelAccessor {
    boolean setBlock(BlockPos position, BlockState state, int flags);

    /** The y above the highest block that the heightmap type counts. */
    int getHeight(Heightmap.Types type, int x, int z);

    RandomSource getRandom();

    long getSeed();

    boolean addFreshEntity(Entity entity);

    default DifficultyInstance getCurrentDifficultyAt(BlockPos position) {
        return new DifficultyInstance();
    }
}

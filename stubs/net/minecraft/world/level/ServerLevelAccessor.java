// Stand-in for the host's ServerLevelAccessor (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

public interface ServerLevelAccessor extends BlockGetter, LevelHeightAccessor {
    ServerLevel getLevel();

    Holder<Biome> getBiome(BlockPos position);
}

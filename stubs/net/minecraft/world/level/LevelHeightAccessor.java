// Stand-in for the host's LevelHeightAccessor (Minecraft 1.21.1 is not rebuilt here): the build height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }
}

// Stand-in for the host's DoubleBlockHalf (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}

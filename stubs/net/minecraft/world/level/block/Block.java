// Stand-in for the host's Block (Minecraft 1.21.1 is not rebuilt here): a block with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    String name = "unregistered";
    private BlockState defaultState = new BlockState(this, java.util.Map.of());

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}

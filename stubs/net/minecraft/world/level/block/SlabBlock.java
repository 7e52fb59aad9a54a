// Stand-in for the host's SlabBlock (Minecraft 1.21.1 is not rebuilt here): a bottom slab, not a full block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SlabBlock extends Block {
    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFullBlock() {
        return false;
    }
}

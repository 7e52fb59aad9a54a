// Stand-in for NeoForge's DeferredBlock (the host, not rebuilt here).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    DeferredBlock(Registry<Block> registry, ResourceLocation id) {
        super(registry, id);
    }
}

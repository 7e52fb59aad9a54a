// Stand-in for NeoForge's DeferredItem (the host, not rebuilt here).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    DeferredItem(Registry<Item> registry, ResourceLocation id) {
        super(registry, id);
    }

    @Override
    public Item asItem() {
        return get();
    }
}

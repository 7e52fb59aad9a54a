// Stand-in for the host's Item (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
    }
}

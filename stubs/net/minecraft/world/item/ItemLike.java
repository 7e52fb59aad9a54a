// Stand-in for the host's ItemLike (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}

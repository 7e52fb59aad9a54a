// Stand-in for the host's CreativeModeTab (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.item;

public final class CreativeModeTab {
}

// Stand-in for the host's StructureManager (Minecraft 1.21.1 is not rebuilt here); this mod's generator reads nothing from it.
package net.minecraft.world.level;

public final class StructureManager {
}

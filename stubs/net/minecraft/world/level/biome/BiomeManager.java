// Stand-in for the host's BiomeManager (Minecraft 1.21.1 is not rebuilt here); this mod's generator reads nothing from it.
package net.minecraft.world.level.biome;

public final class BiomeManager {
}

// Stand-in for the host's WorldDimensions (Minecraft 1.21.1 is not rebuilt here): the overworld's generator only.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record WorldDimensions(ChunkGenerator overworld) {
    public WorldDimensions replaceOverworldGenerator(HolderLookup.Provider registries, ChunkGenerator generator) {
        return new WorldDimensions(generator);
    }
}

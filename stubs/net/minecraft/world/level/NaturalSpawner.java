// Stand-in for the host's NaturalSpawner (Minecraft 1.21.1 is not rebuilt here): the host's mob rules are not rebuilt,
// so spawning for chunk generation only records the call on the level.
package net.minecraft.world.level;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static void spawnMobsForChunkGeneration(ServerLevelAccessor level, Holder<Biome> biome, ChunkPos chunk, RandomSource random) {
        level.getLevel().naturalSpawnCalls().add(chunk + " " + biome.unwrapKey().map(key -> key.location().toString()).orElse("?"));
    }
}

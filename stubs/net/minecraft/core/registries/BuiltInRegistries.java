// Stand-in for the host's BuiltInRegistries (Minecraft 1.21.1 is not rebuilt here): the registries the mod adds to.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Only these four registries exist here. The host freezes its built-in registries after bootstrap,
 * which these never are.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new Registry<>(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new Registry<>(Registries.BIOME_SOURCE);

    private BuiltInRegistries() {
    }
}

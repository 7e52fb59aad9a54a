/*
 * Registers the mod's chunk-generator and biome-source codecs in the "barren" namespace through
 * deferred registers, then logs terrain samples at a few fixed columns. register hands both
 * deferred registers to the mod event bus. The holders resolve to their codecs only once that bus
 * fires registration. The TerrainSampler built there serves only the log lines and is not kept.
 */
package net.pridevan.barren.worldgen.registry;

import com.mojang.serialization.MapCodec;

import net.pridevan.barren.BarrenMod;
import net.pridevan.barren.worldgen.biome.BarrenBiomeSource;
import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BarrenWorldgen {
    private BarrenWorldgen() {
    }

    /**
     * Samples one column and logs its region, biome, sub-biome, terrain kind and surface height.
     * It has no effect on generation.
     */
    private static void logSample(TerrainSampler sampler, int x, int z) {
        TerrainSample sample = sampler.sample(x, z);

        BarrenMod.LOGGER.info(
                "Terrain sample at ({}, {}): region={}, biome={}, sub-biome={}, type={}, height={}",
                sample.x(),
                sample.z(),
                sample.regionId(),
                sample.biomeId(),
                sample.subBiomeId(),
                sample.terrainKind(),
                sample.surfaceHeight()
        );
    }

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(BuiltInRegistries.CHUNK_GENERATOR, "barren");

    /**
     * Registered under barren:barren_direct. The supplier reads CODEC only when registration runs.
     */
    public static final DeferredHolder<
            MapCodec<? extends ChunkGenerator>,
            MapCodec<BarrenDirectChunkGenerator>
            > BARREN_DIRECT_CHUNK_GENERATOR =
            CHUNK_GENERATORS.register(
                    "barren_direct",
                    () -> BarrenDirectChunkGenerator.CODEC
            );

    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(BuiltInRegistries.BIOME_SOURCE, "barren");

    /**
     * Registered under barren:barren as a biome-source type. The supplier defers reading CODEC in
     * the same way.
     */
    public static final DeferredHolder<
            MapCodec<? extends BiomeSource>,
            MapCodec<BarrenBiomeSource>
            > BARREN_BIOME_SOURCE =
            BIOME_SOURCES.register(
                    "barren",
                    () -> BarrenBiomeSource.CODEC
            );

    public static void register(IEventBus modEventBus) {
        // Attaching a deferred register to the bus is what makes its declared entries get
        // registered at all.
        CHUNK_GENERATORS.register(modEventBus);
        BarrenMod.LOGGER.info("Registering Barren world-generation systems.");
        BarrenWorldPresets.register(modEventBus);

        TerrainSampler sampler = new TerrainSampler();

        BIOME_SOURCES.register(modEventBus);

        // The four probes are points along the z axis at -1500, 0 and 1500, plus one diagonal
        // point at (3000, 3000).
        logSample(sampler, 0, -1500);
        logSample(sampler, 0, 0);
        logSample(sampler, 0, 1500);
        logSample(sampler, 3000, 3000);
    }
}

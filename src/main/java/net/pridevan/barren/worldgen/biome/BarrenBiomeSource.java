/*
 * Supplies biomes for a world generator by sampling the mod's terrain model at the centre of each
 * 4x4 biome cell and mapping the sample's biome id to one of four configured biomes. A
 * TerrainSampler must be attached through setTerrainSampler before real selection happens; until
 * then every query returns the desert biome. Results are memoised per horizontal column in a
 * concurrent map, so height and the climate sampler play no part in the choice.
 */
package net.pridevan.barren.worldgen.biome;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import net.pridevan.barren.worldgen.registry.BarrenWorldgen;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class BarrenBiomeSource extends BiomeSource {
        /**
         * The ravine getter writes nothing when ravine equals canyon, and decoding an absent
         * ravine falls back to canyon in the private constructor, so a source built without a
         * ravine is saved and reloaded unchanged.
         */
        public static final MapCodec<BarrenBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
                        instance.group(
                                                Biome.CODEC.fieldOf("desert")
                                                                .forGetter(source -> source.desert),
                                        Biome.CODEC.fieldOf("canyon")
                                                .forGetter(source -> source.canyon),
                                                Biome.CODEC.fieldOf("canyon_floor")
                                                                .forGetter(source -> source.canyonFloor),
                                            Biome.CODEC.optionalFieldOf("ravine")
                                                            .forGetter(source -> source.ravine.equals(source.canyon)
                                                                            ? Optional.empty()
                                                                            : Optional.of(source.ravine))
                                )
                                .apply(instance, (desert, canyon, canyonFloor, ravine) ->
                                            new BarrenBiomeSource(desert, canyon, canyonFloor, ravine))
        );

        /**
         * Upper bound on cached columns; reaching it empties the whole cache instead of evicting
         * single entries.
         */
        private static final int MAXIMUM_CACHED_COLUMNS = 65_536;

        /**
         * volatile so that a sampler set on one thread is seen by the generation threads calling
         * getNoiseBiome without extra locking.
         */
        private volatile TerrainSampler terrainSampler;

    public void setTerrainSampler(TerrainSampler terrainSampler) {
        if (terrainSampler == null) {
            throw new IllegalArgumentException("Terrain sampler cannot be null.");
        }
        this.terrainSampler = terrainSampler;
        // Cached biomes came from the previous sampler, so they are dropped to keep old results
        // from outliving a sampler swap.
        biomeCache.clear();
    }

    /**
     * Keyed by packed quart X and Z and shared by concurrent generation threads, hence the
     * concurrent map.
     */
    private final ConcurrentMap<Long, Holder<Biome>> biomeCache =
            new ConcurrentHashMap<>();

        private final Holder<Biome> desert;
        private final Holder<Biome> canyon;
        private final Holder<Biome> canyonFloor;
        private final Holder<Biome> ravine;

        public BarrenBiomeSource(
                Holder<Biome> desert,
                Holder<Biome> canyon,
                Holder<Biome> canyonFloor
        ) {
                this(desert, canyon, canyonFloor, Optional.empty());
        }

        private BarrenBiomeSource(
                        Holder<Biome> desert,
                        Holder<Biome> canyon,
                        Holder<Biome> canyonFloor,
                        Optional<Holder<Biome>> ravine
        ) {
                this.desert = desert;
                this.canyon = canyon;
                this.canyonFloor = canyonFloor;
                // An absent ravine reuses the canyon holder, so the ravine id still resolves to a
                // real biome.
                this.ravine = ravine.orElse(canyon);
        }

        @Override
        protected MapCodec<? extends BiomeSource> codec() {
                // The codec is looked up through the BarrenWorldgen registry entry, so that entry
                // must be registered before this source is serialized.
                return BarrenWorldgen.BARREN_BIOME_SOURCE.get();
        }

        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
                // Lists every holder that getNoiseBiome can return, ravine included even when it
                // is the canyon holder.
                return Stream.of(
                                this.desert,
                                this.canyon,
                                this.canyonFloor,
                                this.ravine
                );
        }

        @Override
        public Holder<Biome> getNoiseBiome(
                        int quartX,
                        int quartY,
                        int quartZ,
                        Climate.Sampler climateSampler
        ) {
                // The volatile field is read once so the null check and the sampling below use the
                // same sampler.
                TerrainSampler sampler = this.terrainSampler;

                // The fallback desert is not cached, so calls after a sampler arrives are
                // evaluated properly.
                if (sampler == null) {
                        return this.desert;
                }

                // Packs X into the high 32 bits and Z into the low 32; masking Z stops a negative
                // value sign-extending over X. For quartX 1 and quartZ -1 the key is
                // 0x00000001FFFFFFFF.
                long cacheKey = ((long) quartX << 32) ^ ((long) quartZ & 0xFFFF_FFFFL);
                Holder<Biome> cached = this.biomeCache.get(cacheKey);

                if (cached != null) {
                        return cached;
                }

                // The size check and clear are not atomic with the put below, so the cache can
                // briefly exceed the limit under concurrent calls.
                if (this.biomeCache.size() >= MAXIMUM_CACHED_COLUMNS) {
                        this.biomeCache.clear();
                }

                // Each quart spans 4 blocks and +2 picks its centre: quartX -1 maps to block -2,
                // the middle of blocks -4 to -1.
                int blockX = quartX * 4 + 2;
                int blockZ = quartZ * 4 + 2;

                TerrainSample terrain = sampler.sample(blockX, blockZ);
                Holder<Biome> selectedBiome = biomeFor(terrain.biomeId());

                this.biomeCache.put(cacheKey, selectedBiome);

                return selectedBiome;
        }

    /**
     * Any id not listed here, whatever the terrain reports, falls back to desert.
     */
    public Holder<Biome> biomeFor(String biomeId) {
        return switch (biomeId) {
            case "barren:canyon" -> canyon;
            case "barren:canyon_floor" -> canyonFloor;
            case "barren:ravine" -> ravine;
            default -> desert;
        };
    }
}

/*
 * Minimal ChunkGenerator over the given biome source, used in tests as a generator of another
 * kind. Every fill and decoration step leaves the chunk as it is. It reports a fixed shape: 384
 * blocks deep from y -64, sea level 63 and base height 64. Its codec is a unit codec, so it
 * encodes no fields and decodes to this same instance.
 */
package net.pridevan.barren;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** A generator of another mod, over the given biomes: the mod's code only asks what kind it is. */
public final class OtherGenerator extends ChunkGenerator {
    public OtherGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /**
     * A unit codec holds this instance, so decoding always yields this very object.
     */
    protected MapCodec<? extends ChunkGenerator> codec() { return MapCodec.unit(this); }
    /**
     * Hands back the chunk unchanged in an already completed future, so callers waiting on it go
     * on at once.
     */
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender b, RandomState r, StructureManager s, ChunkAccess c) { return CompletableFuture.completedFuture(c); }
    public void applyCarvers(WorldGenRegion w, long l, RandomState r, BiomeManager b, StructureManager s, ChunkAccess c, GenerationStep.Carving g) { }
    public void buildSurface(WorldGenRegion w, StructureManager s, RandomState r, ChunkAccess c) { }
    public void spawnOriginalMobs(WorldGenRegion w) { }
    public int getGenDepth() { return 384; }
    public int getSeaLevel() { return 63; }
    public int getMinY() { return -64; }
    /**
     * The same height for every position and heightmap type.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types t, LevelHeightAccessor l, RandomState r) { return 64; }
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor l, RandomState r) { return new NoiseColumn(-64, new BlockState[0]); }
    public void addDebugScreenInfo(List<String> text, RandomState r, BlockPos p) { }
}

// Stand-in for the host's ServerLevel (Minecraft 1.21.1 is not rebuilt here): a level made from a chunk generator and a
// seed that generates chunks as the server does (noise for a chunk and its neighbours, then decoration and the first
// mobs through a generation region) and keeps the chunks and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Generates each chunk on demand and keeps every chunk, entity and spawn call in plain collections
 * for the level's lifetime, whereas the server's ServerLevel loads, saves and unloads chunks
 * through its chunk map and generates them in staged steps.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    private final StructureManager structureManager = new StructureManager();
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
    private final Set<ChunkPos> decorated = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> naturalSpawnCalls = new ArrayList<>();

    public ServerLevel(ChunkGenerator generator, long seed, HolderLookup<StructureSet> structureSets) {
        this.chunkSource = new ServerChunkCache(generator);
        this.seed = seed;
        this.randomState = RandomState.create(seed);
        this.structureState = generator.createState(structureSets, randomState, seed);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return seed;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState structureState() {
        return structureState;
    }

    public List<Entity> entities() {
        return entities;
    }

    /** What NaturalSpawner was asked to spawn for chunk generation, one line a call. */
    public List<String> naturalSpawnCalls() {
        return naturalSpawnCalls;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public int getMinBuildHeight() {
        return chunkSource.getGenerator().getMinY();
    }

    @Override
    public int getHeight() {
        return chunkSource.getGenerator().getGenDepth();
    }

    @Override
    public Holder<Biome> getBiome(BlockPos position) {
        return chunkSource.getGenerator().getBiomeSource()
                .getNoiseBiome(position.getX() >> 2, position.getY() >> 2, position.getZ() >> 2, randomState.sampler());
    }

    @Override
    public BlockState getBlockState(BlockPos position) {
        ChunkAccess chunk = chunks.get(new ChunkPos(position.getX() >> 4, position.getZ() >> 4));
        // A block in a chunk that has not been filled reads as air here, whereas the server's
        // level loads or generates that chunk to answer.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(position);
    }

    /** The chunk with its noise filled in, filling it first if needed. */
    public ChunkAccess fillChunk(ChunkPos pos) {
        return chunks.computeIfAbsent(pos, key -> {
            ChunkAccess chunk = new ChunkAccess(key, getMinBuildHeight(), getHeight());
            chunkSource.getGenerator().fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
            return chunk;
        });
    }

    ChunkAccess chunkIfFilled(ChunkPos pos) {
        return chunks.get(pos);
    }

    /** Generates the chunk fully: its neighbours' noise, carvers and surface, then its decoration and first mobs. */
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        ChunkPos center = new ChunkPos(chunkX, chunkZ);
        ChunkGenerator generator = chunkSource.getGenerator();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                fillChunk(new ChunkPos(chunkX + dx, chunkZ + dz));
            }
        }
        ChunkAccess chunk = chunks.get(center);
        if (decorated.add(center)) {
            WorldGenRegion region = new WorldGenRegion(this, center);
            // Carvers run before the surface here, while the server builds the surface first and
            // carves afterwards.
            generator.applyCarvers(region, seed, randomState, null, structureManager, chunk, GenerationStep.Carving.AIR);
            generator.buildSurface(region, structureManager, randomState, chunk);
            generator.applyBiomeDecoration(region, chunk, structureManager);
            generator.spawnOriginalMobs(region);
        }
        return chunk;
    }
}

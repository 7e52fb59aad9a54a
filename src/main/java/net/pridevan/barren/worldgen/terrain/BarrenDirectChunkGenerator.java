/*
 * Builds terrain column by column from TerrainSampler samples, with no noise router: each column
 * runs from bedrock up to a sampled surface, with lake beds and water, canyon mass, ravine wall,
 * floor cover, sandstone and a stone and deepslate base chosen by a fixed precedence. The world
 * seed arrives only through createState, which rebuilds the sampler and every seed-dependent field
 * together and passes the sampler on to the biome source; until then all of them run on seed 0.
 * Decoration runs after vanilla features: dead bushes and cacti found just above the surface are
 * cleared, then desert and canyon planners, several grid-based scatterers in this class and the
 * ravine placers add plants, trees, cacti and ravine features. The scatterers in this class key
 * every roll to hashes of the seed and world coordinates, so neighbouring chunks agree on shared
 * clusters. getBaseHeight and getBaseColumn answer height and column queries from the same samples
 * and lake data, without reading placed blocks.
 */
package net.pridevan.barren.worldgen.terrain;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.biome.BarrenBiomeSource;
import net.pridevan.barren.worldgen.canyon.CanyonMassMaterialField;
import net.pridevan.barren.worldgen.config.BarrenConfigCodecs;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.decoration.CanyonDecorationPlanner;
import net.pridevan.barren.worldgen.decoration.DecorationCandidate;
import net.pridevan.barren.worldgen.decoration.DesertDecorationPlacer;
import net.pridevan.barren.worldgen.decoration.DesertDecorationPlanner;
import net.pridevan.barren.worldgen.decoration.RavineDriftwoodPlacer;
import net.pridevan.barren.worldgen.decoration.RavineFrogPlacer;
import net.pridevan.barren.worldgen.decoration.RavineGroundcoverPlacer;
import net.pridevan.barren.worldgen.decoration.RavineLakePlantPlacer;
import net.pridevan.barren.worldgen.decoration.RavineRockPlacer;
import net.pridevan.barren.worldgen.decoration.RavineSmallTreeGroupPlacer;
import net.pridevan.barren.worldgen.decoration.RavineTreePlacer;
import net.pridevan.barren.worldgen.decoration.RavineUndergrowthPlacer;
import net.pridevan.barren.worldgen.ravine.CanyonRavineFloorMaterialField;
import net.pridevan.barren.worldgen.ravine.CanyonRavineLakeField;
import net.pridevan.barren.worldgen.ravine.CanyonRavineReliefField;
import net.pridevan.barren.worldgen.ravine.CanyonRavineWallMaterialField;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Config and vertical bounds are fixed at construction. The volatile helper fields below are
 * replaced together whenever createState supplies a seed.
 */
public final class BarrenDirectChunkGenerator extends ChunkGenerator {
    /**
     * Lets saved data leave out the config object. A missing "config" field decodes to
     * BarrenConfigDefaults.create(), and encoding always wraps the current config in Optional.of,
     * so the full config is written back out.
     */
    private static final MapCodec<BarrenWorldgenConfig> OPTIONAL_WORLDGEN_CONFIG =
            BarrenConfigCodecs.WORLDGEN_CONFIG
                    .optionalFieldOf("config")
                    .xmap(
                            optionalConfig -> optionalConfig.orElseGet(BarrenConfigDefaults::create),
                            config -> Optional.of(config)
                    );

    /**
     * Serialises the generator as its biome source plus the optional config. Decoding goes through
     * the two-argument constructor, so configs loaded from data pass the same null checks as
     * configs built in code.
     */
    public static final MapCodec<BarrenDirectChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                            BiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeSource),
                            OPTIONAL_WORLDGEN_CONFIG.forGetter(generator -> generator.config)
                    )
                    .apply(instance, instance.stable(
                            (BiFunction<BiomeSource, BarrenWorldgenConfig, BarrenDirectChunkGenerator>)
                                    BarrenDirectChunkGenerator::new)));

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    private static final BlockState SANDSTONE = Blocks.SANDSTONE.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();

    /**
     * A grass block used as the marker for vegetated floor patches. The grass, flower, shrub and
     * small-tree passes below all require a grass block as their ground, so they only place onto
     * floor where this marker was laid.
     */
    private static final BlockState PATCH_MARKER = Blocks.GRASS_BLOCK.defaultBlockState();

    private final BarrenWorldgenConfig config;

    /**
     * maximumY is minimumY plus worldHeight, one above the highest buildable y. For example,
     * minimumY -64 with height 384 gives 320, which is why checks below skip when a position
     * reaches maximumY.
     */
    private final int minimumY;
    private final int worldHeight;
    private final int maximumY;
    private final int seaLevel;

    /**
     * The rolls fall in [0, 1), so a chance of 1.00 always passes. Every vanilla dead bush and
     * cactus the scan finds is removed.
     */
    private static final double DEAD_BUSH_REMOVAL_CHANCE = 1.00D;
    private static final double CACTUS_REMOVAL_CHANCE = 1.00D;

    /**
     * Separate salts give a dead bush and a cactus at the same x, z independent removal rolls.
     */
    private static final long DEAD_BUSH_REMOVAL_SALT = 5573589319906701683L;
    private static final long CACTUS_REMOVAL_SALT = 8265690386040521247L;
    /**
     * Replaced in createState. The fields are volatile so chunk worker threads read the instances
     * built for the real seed. applyBiomeDecoration and some passes copy a field into a local
     * first, so one pass works with a single instance throughout.
     */
    private volatile TerrainSampler terrainSampler;
    /**
     * Zero until createState stores the world seed. Every coordinate hash in this class starts
     * from this value, so the same seed and position always give the same result.
     */
    private volatile long worldSeed;

    private volatile DesertDecorationPlanner decorationPlanner;
    private volatile DesertDecorationPlacer decorationPlacer;
    /**
     * Seeded with 0 here, then rebuilt in the constructor and again with the world seed in
     * createState.
     */
    private volatile CanyonMassMaterialField canyonMassMaterialField =
            new CanyonMassMaterialField(0L);

    private volatile CanyonRavineFloorMaterialField ravineFloorMaterialField =
            new CanyonRavineFloorMaterialField(0L);

    /**
     * Takes no seed when built; the seed is passed on every wallDistanceOffset call instead. This
     * single instance therefore stays valid after createState changes worldSeed.
     */
    private final CanyonRavineReliefField ravineReliefField =
            new CanyonRavineReliefField();

    private volatile CanyonRavineWallMaterialField ravineWallMaterialField =
            new CanyonRavineWallMaterialField(0L, 0.0D);

    /**
     * Holds lake data shared by fillFromNoise, getBaseHeight, getBaseColumn and the ravine
     * placers. Those paths look up lakes the same way, so a lake column gives the same bed and
     * water height to all of them.
     */
    private volatile CanyonRavineLakeField ravineLakeField;

    /**
     * Falls back to the default preset when only a biome source is given, for example when built
     * in code rather than decoded.
     */
    public BarrenDirectChunkGenerator(BiomeSource biomeSource) {
        this(biomeSource, BarrenConfigDefaults.create());
    }

    /**
     * Throws IllegalArgumentException for a null config or a null general section before reading
     * any bounds. It then derives the vertical range and builds every seed-dependent helper with
     * seed 0, so the generator can answer queries before createState runs.
     */
    public BarrenDirectChunkGenerator(
            BiomeSource biomeSource,
            BarrenWorldgenConfig config
    ) {
        super(biomeSource);

        if (config == null) {
            throw new IllegalArgumentException("Barren world-generation config cannot be null.");
        }

        if (config.general() == null) {
            throw new IllegalArgumentException("Barren general settings cannot be null.");
        }

        this.config = config;

        minimumY = config.general().minimumY();
        worldHeight = config.general().worldHeight();
        maximumY = minimumY + worldHeight;
        seaLevel = config.general().seaLevel();

        // Seed 0 is used until createState; the sampler and all fields built from it are rebuilt
        // there with the real seed.
        worldSeed = 0L;
        terrainSampler = new TerrainSampler(worldSeed, config);
        // Runs after terrainSampler is assigned, because a BarrenBiomeSource is given whatever
        // instance the field holds at that moment.
        connectBiomeSource();
        decorationPlanner = new DesertDecorationPlanner(
                worldSeed,
                terrainSampler,
                config.decorations()
        );

        decorationPlacer = new DesertDecorationPlacer(
                terrainSampler,
                config.decorations()
        );

        canyonMassMaterialField = new CanyonMassMaterialField(worldSeed);
        ravineFloorMaterialField = new CanyonRavineFloorMaterialField(worldSeed);
        ravineWallMaterialField = new CanyonRavineWallMaterialField(
                worldSeed,
                config.general().desertBaseHeight()
        );

        ravineLakeField = new CanyonRavineLakeField(
                worldSeed,
                terrainSampler,
                config.biomes().canyons()
        );
    }

    /**
     * Fills all 16 by 16 columns synchronously and returns a future that is already complete. The
     * blender, randomState and structureManager arguments are not read; each column's heights and
     * materials come only from its sample and the nearby lakes.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();

        // Lakes near the chunk's minimum corner are looked up once and reused for all 256 columns.
        // getBaseHeight and getBaseColumn compute the same corner with floorDiv, so they see the
        // same lake list for any column in this chunk.
        List<CanyonRavineLakeField.Lake> lakes =
                ravineLakeField.lakesNear(chunkMinX, chunkMinZ);

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkMinX + localX;
                int worldZ = chunkMinZ + localZ;

                TerrainSample sample = terrainSampler.sample(worldX, worldZ);

                generateColumn(
                        chunk,
                        worldX,
                        worldZ,
                        sample,
                        lakes
                );
            }
        }

        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Receives the world seed and rebuilds the sampler, the canyon mass material field, the ravine
     * floor, wall and lake fields, and the decoration planner and placer with it.
     */
    @Override
    public ChunkGeneratorStructureState createState(
            HolderLookup<StructureSet> structureSetLookup,
            RandomState randomState,
            long seed
    ) {
        // Stored before anything else, because the decoration planner built below reads worldSeed
        // rather than the seed argument.
        worldSeed = seed;

        // The sampler is rebuilt first, since the lake field, the biome-source link and both
        // decoration helpers take this new sampler as an argument. Reversing the order would hand
        // them the seed-0 sampler.
        terrainSampler = new TerrainSampler(seed, config);
        canyonMassMaterialField = new CanyonMassMaterialField(seed);
        ravineFloorMaterialField = new CanyonRavineFloorMaterialField(seed);
        ravineWallMaterialField = new CanyonRavineWallMaterialField(
                seed,
                config.general().desertBaseHeight()
        );

        ravineLakeField = new CanyonRavineLakeField(
                seed,
                terrainSampler,
                config.biomes().canyons()
        );
        connectBiomeSource();
        decorationPlanner = new DesertDecorationPlanner(
                worldSeed,
                terrainSampler,
                config.decorations()
        );

        decorationPlacer = new DesertDecorationPlacer(
                terrainSampler,
                config.decorations()
        );

        // With vanilla structures disabled, the structure state is built from an empty stream of
        // structure sets, so no structure set is offered for placement. Otherwise the normal
        // registry lookup supplies them.
        if (config.general().disableVanillaStructures()) {
            return ChunkGeneratorStructureState.createForFlat(
                    randomState,
                    seed,
                    biomeSource,
                    Stream.empty()
            );
        }

        return ChunkGeneratorStructureState.createForNormal(
                randomState,
                seed,
                biomeSource,
                structureSetLookup
        );
    }

    /**
     * Writes one column from minimumY up to surfaceHeight - 1, then water above it when the column
     * lies in a flooded lake. Lake, wall and floor-material lookups happen once per column before
     * the loop; only the canyon mass and the ravine wall are consulted per y.
     */
    private void generateColumn(
            ChunkAccess chunk,
            int worldX,
            int worldZ,
            TerrainSample sample,
            List<CanyonRavineLakeField.Lake> lakes
    ) {
        CanyonRavineLakeField.LakeColumn lake =
                ravineLakeField.column(lakes, worldX, worldZ, sample);

        // In a lake column the solid top is the lake bed, so the height becomes bedY + 1.
        // surfaceHeight is exclusive: the top solid block is always at surfaceHeight - 1, after
        // clamping.
        int surfaceHeight = clampSurfaceHeight(
                lake == null
                        ? sample.surfaceHeight()
                        : lake.bedY() + 1
        );

        int coverDepth = floorCoverDepth(sample);

        BlockState floorSurface;

        // The floor material is chosen for the top solid y, surfaceHeight - 1, and is reused for
        // every cover row beneath it.
        floorSurface = floorSurfaceMaterial(
                sample,
                worldX,
                worldZ,
                surfaceHeight - 1
        );

        CanyonRavineWallMaterialField.WallColumn ravineWall =
                ravineWallMaterialField.columnAt(
                        sample,
                        worldX,
                        worldZ
                );

        // Wall-foot blending only runs in dry columns. Lake columns keep the floor material chosen
        // above.
        if (lake == null) {
            floorSurface = blendAtBareWallFoot(
                    sample,
                    worldX,
                    worldZ,
                    surfaceHeight - 1,
                    floorSurface,
                    ravineWall
            );
        }

        // Depth below the surface is surfaceHeight - 1 - y, so depth 0 is the top block and depth
        // grows downward.
        for (int y = minimumY; y < surfaceHeight; y++) {
            BlockState canyonMaterial =
                    canyonMassMaterialField.blockAt(
                            sample,
                            worldX,
                            y,
                            worldZ
                    );

            BlockState ravineMaterial =
                    ravineWall == null
                            ? null
                            : ravineWall.blockAt(y);

            BlockState blockState;

            // Rules are tried in order and the first match wins. For example, with surfaceHeight
            // 70 in a lake that has a floor, y 67 to 69 (depth 2 to 0) take the lake floor even
            // where canyon mass or wall material would apply. Bedrock outranks everything at
            // minimumY.
            if (y == minimumY) {
                blockState = BEDROCK;
            } else if (
                    lake != null
                            && lake.floor() != null
                            && surfaceHeight - 1 - y <= 2
            ) {
                blockState = lake.floor();
            } else if (canyonMaterial != null) {
                blockState = canyonMaterial;
            } else if (ravineMaterial != null) {
                blockState = ravineMaterial;
            } else if (surfaceHeight - 1 - y <= coverDepth) {
                // Rows within coverDepth of the surface take the floor material. Depth 0 keeps it
                // as chosen, and floorMaterialAtDepth turns a grass marker into dirt on deeper
                // rows.
                blockState = floorMaterialAtDepth(
                        floorSurface,
                        surfaceHeight - 1 - y
                );
            } else if (y >= seaLevel) {
                // Below the cover, rows at or above sea level are sandstone. Rows beneath sea
                // level use the per-block stone and deepslate mix.
                blockState = SANDSTONE;
            } else {
                blockState = undergroundBlock(
                        worldX,
                        y,
                        worldZ
                );
            }

            chunk.setBlockState(
                    new BlockPos(worldX, y, worldZ),
                    blockState,
                    false
            );
        }

        // Water fills from the first row above the bed up to waterY inclusive. With bedY 60 and
        // waterY 64 the solid top is y 60 and water occupies y 61 through 64; an unflooded lake
        // leaves those rows empty.
        if (lake != null && lake.flooded()) {
            for (int y = surfaceHeight; y <= lake.waterY(); y++) {
                chunk.setBlockState(
                        new BlockPos(worldX, y, worldZ),
                        WATER,
                        false
                );
            }
        }
    }

    /**
     * Deepslate at y 0 and below and stone from y 8 up. Between them each block rolls against (8 -
     * y) / 8: y 2 gives 0.75 and y 7 gives 0.125, so deepslate thins out toward stone with height.
     */
    private BlockState undergroundBlock(
            int x,
            int y,
            int z
    ) {
        if (y <= 0) {
            return DEEPSLATE;
        }

        if (y >= 8) {
            return STONE;
        }

        double deepslateChance = (8.0D - y) / 8.0D;

        return undergroundRoll(
                x,
                y,
                z
        ) < deepslateChance
                ? DEEPSLATE
                : STONE;
    }

    /**
     * Hashes the seed with the x, y and z multiples, then applies the same shift-xor-multiply
     * steps as mixDecorationSeed. It keeps the low 53 bits and divides by 2^53 for a roll in [0,
     * 1) that is fixed for each block position.
     */
    private double undergroundRoll(
            int x,
            int y,
            int z
    ) {
        long value = worldSeed;

        value ^= x * 341873128712L;
        value ^= y * 42317861L;
        value ^= z * 132897987541L;

        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;

        return (value & 0x1FFFFFFFFFFFFFL)
                / 9007199254740992.0D;
    }

    /**
     * Keeps a height between minimumY + 1 and maximumY, so the bedrock row is always written and a
     * column never runs past the world top. With minimumY -64 and maximumY 320, 400 becomes 320
     * and -100 becomes -63.
     */
    private int clampSurfaceHeight(
            int surfaceHeight
    ) {
        return Math.max(
                minimumY + 1,
                Math.min(
                        maximumY,
                        surfaceHeight
                )
        );
    }

    // No carvers run for this generator.
    @Override
    public void applyCarvers(
            WorldGenRegion worldGenRegion,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunkAccess,
            GenerationStep.Carving carving
    ) {
        // Intentionally empty.
    }

    /**
     * Surface blocks are already chosen per column in generateColumn, so this stage has nothing to
     * add.
     */
    @Override
    public void buildSurface(
            WorldGenRegion worldGenRegion,
            StructureManager structureManager,
            RandomState randomState,
            ChunkAccess chunkAccess
    ) {
        // Intentionally empty.
    }

    /**
     * Runs vanilla features first, then removes their dead bushes and cacti, then adds this
     * generator's decoration. The custom dry bushes and cactus patches are placed after the
     * removal pass, so that pass never sees them. The passes written here only place into air or
     * onto matching ground, so a pass that runs earlier keeps any spot it takes.
     */
    @Override
    public void applyBiomeDecoration(
            WorldGenLevel level,
            ChunkAccess chunk,
            StructureManager structureManager
    ) {
        super.applyBiomeDecoration(level, chunk, structureManager);
        reduceVanillaDesertDecorations(level, chunk);

        // Local copies keep one planner and one placer for the whole chunk, even if createState
        // swaps the fields meanwhile.
        DesertDecorationPlanner planner = decorationPlanner;
        List<DecorationCandidate> candidates =
                planner.candidatesForChunk(
                        chunk.getPos().x,
                        chunk.getPos().z
                );

        DesertDecorationPlacer placer = decorationPlacer;

        for (DecorationCandidate candidate : candidates) {
            placer.place(level, candidate);
        }

        // A canyon planner is built for each chunk from the current seed and sampler. Its
        // candidates go through the same desert placer as the desert candidates.
        CanyonDecorationPlanner canyonPlanner =
                new CanyonDecorationPlanner(worldSeed, terrainSampler);

        for (DecorationCandidate candidate : canyonPlanner.candidatesForChunk(
                chunk.getPos().x,
                chunk.getPos().z
        )) {
            placer.place(level, candidate);
        }
        // Small trees run first because their clearance check needs the space above the ground to
        // still be air. Shrubs, flowers and grass then fill remaining air, and the sand-based dry
        // bushes and cacti come last.
        placeCanyonSmallTrees(level, chunk);
        placeCanyonShrubClusters(level, chunk);
        placeCanyonFlowers(level, chunk);
        placeCanyonShortGrass(level, chunk);
        placeCanyonDryBushes(level, chunk);
        placeCanyonCactusPatches(level, chunk);

        // Each ravine placer is created per chunk from the seed, sampler and lake field, and
        // writes straight into the level in this fixed order.
        new RavineTreePlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineSmallTreeGroupPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineGroundcoverPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineUndergrowthPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineRockPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineDriftwoodPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);

        new RavineLakePlantPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(level, chunk);
    }
    /**
     * Each column with patch type 3 rolls at 0.23 and each with type 2 at 0.38; other types are
     * skipped before any hashing. A hit needs a grass-block ground with air above, then chooses
     * tall or short grass.
     */
    private void placeCanyonShortGrass(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        int chunkOriginX = chunk.getPos().getMinBlockX();
        int chunkOriginZ = chunk.getPos().getMinBlockZ();
        TerrainSampler sampler = terrainSampler;

        for (int localX = 0; localX < 16; localX++) {
            int x = chunkOriginX + localX;

            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkOriginZ + localZ;
                TerrainSample sample = sampler.sample(x, z);

                double grassChance = switch (sample.canyonGrassPatch()) {
                    case 3 -> 0.230D;
                    case 2 -> 0.380D;
                    default -> 0.000D;
                };

                if (grassChance == 0.000D) {
                    continue;
                }

                // A per-column hash with its own salt, so this roll is independent of the flower
                // and dry-bush rolls at the same x, z.
                long seed = worldSeed
                        ^ (x * 341873128712L)
                        ^ (z * 132897987541L)
                        ^ 0x3196B83A4F2D7C15L;
                seed = mixDecorationSeed(seed);

                // The top 53 bits of the mixed value times 2^-53 give a uniform roll in [0, 1).
                double roll = ((seed >>> 11) * 0x1.0p-53D);

                if (roll >= grassChance) {
                    continue;
                }

                int surfaceY = clampSurfaceHeight(sample.surfaceHeight());

                // A surface at maximumY leaves no room above the ground block, so the column is
                // skipped.
                if (surfaceY >= maximumY) {
                    continue;
                }

                BlockPos originalGroundPosition =
                        new BlockPos(x, surfaceY - 1, z);
                BlockPos grassPosition = originalGroundPosition.above();

                if (!level.getBlockState(originalGroundPosition)
                        .is(Blocks.GRASS_BLOCK)) {
                    continue;
                }

                if (!level.getBlockState(grassPosition).isAir()) {
                    continue;
                }

                // Mixing again with a second salt gives a height roll that is independent of
                // whether the placement roll passed.
                long heightSeed = mixDecorationSeed(seed ^ 0x6E31B8D4A9275C0FL);
                double heightRoll =
                        ((heightSeed >>> 11) * 0x1.0p-53D);

                boolean placedTallVariant = false;

                // Tall grass takes 15% of placements and needs two air blocks, its upper half
                // below maximumY, and canSurvive at the lower spot. If any of these fails,
                // placedTallVariant stays false and short grass is tried in the same spot.
                if (heightRoll < 0.150D
                        && grassPosition.getY() + 1 < maximumY
                        && level.getBlockState(grassPosition.above()).isAir()) {
                    BlockState tallGrass = Blocks.TALL_GRASS.defaultBlockState();

                    if (tallGrass.canSurvive(level, grassPosition)) {
                        // placeAt writes both halves of the double plant; UPDATE_CLIENTS sends the
                        // change to clients.
                        DoublePlantBlock.placeAt(
                                level,
                                tallGrass,
                                grassPosition,
                                Block.UPDATE_CLIENTS
                        );
                        placedTallVariant = true;
                    }
                }

                if (!placedTallVariant) {
                    BlockState shortGrass =
                            Blocks.SHORT_GRASS.defaultBlockState();

                    if (shortGrass.canSurvive(level, grassPosition)) {
                        level.setBlock(
                                grassPosition,
                                shortGrass,
                                Block.UPDATE_CLIENTS
                        );
                    }
                }
            }
        }
    }
    /**
     * Scatters shrub clusters on a 76-block grid. A cell holds a cluster when its roll is under
     * 0.935, with the centre 19 to 56 blocks into the cell, kept only if the centre lies in patch
     * type 2. A cluster makes up to 120 attempts to gather 20 to 30 accepted points within a
     * radius of 18 to just under 27.
     */
    private void placeCanyonShrubClusters(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        final int cellSize = 76;
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;

        // The 30-block margin brings in neighbouring cells whose clusters can reach into this
        // chunk. A chunk covering x 0 to 15 visits cell columns floorDiv(-30, 76) = -1 through
        // floorDiv(45, 76) = 0.
        int minCellX =
                Math.floorDiv(chunkMinX - 30, cellSize);
        int maxCellX =
                Math.floorDiv(chunkMaxX + 30, cellSize);
        int minCellZ =
                Math.floorDiv(chunkMinZ - 30, cellSize);
        int maxCellZ =
                Math.floorDiv(chunkMaxZ + 30, cellSize);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                if (shrubRandom(cellX, cellZ, 0, 0)
                        >= 0.935D) {
                    continue;
                }

                int centerX =
                        (cellX * cellSize)
                                + 19
                                + (int) (
                                shrubRandom(cellX, cellZ, 0, 1)
                                        * 38.0D
                        );
                int centerZ =
                        (cellZ * cellSize)
                                + 19
                                + (int) (
                                shrubRandom(cellX, cellZ, 0, 2)
                                        * 38.0D
                        );

                if (terrainSampler.sample(centerX, centerZ)
                        .canyonGrassPatch() != 2) {
                    continue;
                }

                int targetCount =
                        20
                                + (int) (
                                shrubRandom(
                                        cellX,
                                        cellZ,
                                        0,
                                        3
                                )
                                        * 11.0D
                        );
                double radius =
                        18.0D
                                + (
                                shrubRandom(
                                        cellX,
                                        cellZ,
                                        0,
                                        4
                                )
                                        * 9.0D
                        );

                int accepted = 0;
                for (
                        int attempt = 0;
                        attempt < 120 && accepted < targetCount;
                        attempt++
                ) {
                    double angle =
                            shrubRandom(
                                    cellX,
                                    cellZ,
                                    attempt,
                                    5
                            )
                                    * Math.PI
                                    * 2.0D;
                    // Scaling the square root of a uniform roll by the radius spreads points
                    // evenly over the disc's area, instead of crowding them near the centre.
                    double distance =
                            Math.sqrt(
                                    shrubRandom(
                                            cellX,
                                            cellZ,
                                            attempt,
                                            6
                                    )
                            )
                                    * radius;

                    int x =
                            centerX
                                    + (int) Math.round(
                                            Math.cos(angle)
                                                    * distance
                                    );
                    int z =
                            centerZ
                                    + (int) Math.round(
                                            Math.sin(angle)
                                                    * distance
                                    );
                    TerrainSample sample =
                            terrainSampler.sample(x, z);
                    if (sample.canyonGrassPatch() != 2) {
                        continue;
                    }

                    // Points outside this chunk still count toward the target. Every chunk
                    // therefore replays the same attempts and stops at the same one, then places
                    // only the points that fall inside itself, so a cluster crossing chunk borders
                    // comes out identical on each side.
                    accepted++;
                    if (
                            x < chunkMinX
                                    || x > chunkMaxX
                                    || z < chunkMinZ
                                    || z > chunkMaxZ
                    ) {
                        continue;
                    }

                    int surfaceY =
                            clampSurfaceHeight(
                                    sample.surfaceHeight()
                            );
                    if (surfaceY >= maximumY) {
                        continue;
                    }

                    BlockPos shrubFloorPosition =
                            new BlockPos(
                                    x,
                                    surfaceY - 1,
                                    z
                            );
                    BlockPos shrubPosition =
                            shrubFloorPosition.above();
                    if (
                            !level.getBlockState(
                                    shrubFloorPosition
                            ).is(Blocks.GRASS_BLOCK)
                    ) {
                        continue;
                    }
                    if (
                            !level.getBlockState(
                                    shrubPosition
                            ).isAir()
                    ) {
                        continue;
                    }

                    // The placement seed depends only on x and z with no salt. The shrub's exact
                    // shape is left to placeCanyonShrub.
                    long placementSeed =
                            worldSeed
                                    ^ (x * 341873128712L)
                                    ^ (z * 132897987541L);
                    decorationPlacer.placeCanyonShrub(
                            level,
                            shrubPosition,
                            placementSeed
                    );
                }
            }
        }
    }

    /**
     * Deterministic value in [0, 1) for a cell, an attempt index and a salt. The salts keep
     * streams apart: 0 to 6 for shrubs, 30 to 36 for small trees and 100 to 107 for cactus
     * patches. Since the passes use different cell sizes, the same cell coordinates in two passes
     * cover different ground.
     */
    private double shrubRandom(
            int cellX,
            int cellZ,
            int attempt,
            int salt
    ) {
        long seed =
                worldSeed
                        ^ (cellX * 341873128712L)
                        ^ (cellZ * 132897987541L)
                        ^ (attempt * 42317861L)
                        ^ (salt * 71892317L);
        seed = mixDecorationSeed(seed);
        return (seed >>> 11) * 0x1.0p-53D;
    }
    /**
     * Each column has a 1.2% flower chance on patch type 2 and 0.4% on type 3. It needs
     * grass-block ground, air above, and a flower that can survive there.
     */
    private void placeCanyonFlowers(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        int chunkOriginX = chunk.getPos().getMinBlockX();
        int chunkOriginZ = chunk.getPos().getMinBlockZ();

        for (int localX = 0; localX < 16; localX++) {
            int x = chunkOriginX + localX;

            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkOriginZ + localZ;

                TerrainSample sample = terrainSampler.sample(x, z);

                double chance = switch (
                        sample.canyonGrassPatch()
                        ) {
                    case 2 -> 0.012D;
                    case 3 -> 0.004D;
                    default -> 0.000D;
                };

                if (chance == 0.000D) {
                    continue;
                }

                long seed =
                        worldSeed
                                ^ (x * 341873128712L)
                                ^ (z * 132897987541L)
                                ^ 0x61B8C4E29D3F705AL;

                seed = mixDecorationSeed(seed);

                double roll =
                        ((seed >>> 11) * 0x1.0p-53D);

                if (roll >= chance) {
                    continue;
                }

                int surfaceY =
                        clampSurfaceHeight(
                                sample.surfaceHeight()
                        );

                if (surfaceY >= maximumY) {
                    continue;
                }

                BlockPos groundPosition =
                        new BlockPos(
                                x,
                                surfaceY - 1,
                                z
                        );
                BlockPos position =
                        groundPosition.above();

                if (
                        !level.getBlockState(groundPosition)
                                .is(Blocks.GRASS_BLOCK)
                ) {
                    continue;
                }

                if (
                        !level.getBlockState(position)
                                .isAir()
                ) {
                    continue;
                }

                // Dandelion or poppy is chosen from bit 0 of the mixed seed. The roll used bits 11
                // and up, so passing the roll does not bias the choice.
                BlockState flower =
                        (seed & 1L) == 0L
                                ? Blocks.DANDELION.defaultBlockState()
                                : Blocks.POPPY.defaultBlockState();

                if (
                        flower.canSurvive(
                                level,
                                position
                        )
                ) {
                    level.setBlock(
                            position,
                            flower,
                            Block.UPDATE_CLIENTS
                    );
                }
            }
        }
    }
    /**
     * Places groups of small trees on a 54-block grid. A cell has a group when its roll is under
     * 0.75 and a valid centre is found; the group then gathers 10 to 20 members within 24 blocks
     * of that centre.
     */
    private void placeCanyonSmallTrees(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        final int cellSize = 54;
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;

        // A 28-block margin covers members up to 24 blocks from a centre in a neighbouring cell. A
        // chunk at x 0 to 15 visits cells floorDiv(-28, 54) = -1 through floorDiv(43, 54) = 0.
        int minCellX =
                Math.floorDiv(chunkMinX - 28, cellSize);
        int maxCellX =
                Math.floorDiv(chunkMaxX + 28, cellSize);
        int minCellZ =
                Math.floorDiv(chunkMinZ - 28, cellSize);
        int maxCellZ =
                Math.floorDiv(chunkMaxZ + 28, cellSize);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                if (shrubRandom(cellX, cellZ, 0, 30) >= 0.750D) {
                    continue;
                }

                int centerX = 0;
                int centerZ = 0;
                int centerY = 0;
                boolean found = false;

                // Up to 30 random points in the cell are tried for a centre on patch type 2 with a
                // corridor centre distance from 31 to 85 inclusive. If none qualifies, the cell
                // gets no trees.
                for (int search = 0; search < 30.0D; search++) {
                    int x =
                            (cellX * cellSize)
                                    + (int) (
                                    shrubRandom(
                                            cellX,
                                            cellZ,
                                            search,
                                            31
                                    )
                                            * cellSize
                            );
                    int z =
                            (cellZ * cellSize)
                                    + (int) (
                                    shrubRandom(
                                            cellX,
                                            cellZ,
                                            search,
                                            32
                                    )
                                            * cellSize
                            );
                    TerrainSample sample =
                            terrainSampler.sample(x, z);

                    if (
                            sample.canyonGrassPatch()
                                    == 2
                                    && !(sample.canyonCorridorCenterDistance()
                                    < 31.0D)
                                    && !(sample.canyonCorridorCenterDistance()
                                    > 85.0D)
                    ) {
                        centerX = x;
                        centerZ = z;
                        centerY =
                                sample.surfaceHeight();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    continue;
                }

                int targetCount =
                        10
                                + (int) (
                                shrubRandom(
                                        cellX,
                                        cellZ,
                                        0,
                                        33
                                )
                                        * 11.0D
                        );

                int accepted = 0;

                for (
                        int attempt = 0;
                        attempt < 160
                                && accepted
                                < targetCount;
                        attempt++
                ) {
                    double angle =
                            shrubRandom(
                                    cellX,
                                    cellZ,
                                    attempt,
                                    34
                            )
                                    * Math.PI
                                    * 2.0D;
                    double distance =
                            Math.sqrt(
                                    shrubRandom(
                                            cellX,
                                            cellZ,
                                            attempt,
                                            35
                                    )
                            )
                                    * 24.0D;
                    int x =
                            centerX
                                    + (int) Math.round(
                                    Math.cos(
                                            angle
                                    )
                                            * distance
                            );
                    int z =
                            centerZ
                                    + (int) Math.round(
                                    Math.sin(
                                            angle
                                    )
                                            * distance
                            );
                    TerrainSample sample =
                            terrainSampler.sample(x, z);

                    // Members use a wider corridor band, 24 to 95, and must lie within 4 blocks of
                    // the centre's surface height, so a group stays on roughly one level.
                    if (
                            sample.canyonGrassPatch()
                                    != 2
                                    || sample.canyonCorridorCenterDistance()
                                    < 24.0D
                                    || sample.canyonCorridorCenterDistance()
                                    > 95.0D
                                    || Math.abs(
                                    sample.surfaceHeight()
                                            - centerY
                            ) > 4
                    ) {
                        continue;
                    }

                    // Counted before the chunk-bounds check, as with shrubs, so every chunk agrees
                    // on which attempts make up the group.
                    accepted++;

                    if (
                            x < chunkMinX
                                    || x > chunkMaxX
                                    || z < chunkMinZ
                                    || z > chunkMaxZ
                    ) {
                        continue;
                    }

                    int surfaceY =
                            clampSurfaceHeight(
                                    sample.surfaceHeight()
                            );
                    // Trunks are 3 to 5 logs, rolled per attempt so trees in one group can differ
                    // in height.
                    int trunkHeight =
                            3
                                    + (int) (
                                    shrubRandom(
                                            cellX,
                                            cellZ,
                                            attempt,
                                            36
                                    )
                                            * 3.0D
                            );

                    // The top leaf layer sits at ground + trunkHeight + 2, which is surfaceY +
                    // trunkHeight + 1. This check keeps it below maximumY.
                    if (
                            surfaceY
                                    + trunkHeight
                                    + 2
                                    >= maximumY
                    ) {
                        continue;
                    }

                    BlockPos ground =
                            new BlockPos(
                                    x,
                                    surfaceY - 1,
                                    z
                            );

                    if (
                            !level.getBlockState(ground)
                                    .is(Blocks.GRASS_BLOCK)
                    ) {
                        continue;
                    }

                    // Only the column straight above the ground, up to trunkHeight + 2, must be
                    // air. Leaves beside that column are placed only where they find air.
                    boolean clear = true;

                    for (
                            int height = 1;
                            height <= trunkHeight + 2;
                            height++
                    ) {
                        if (
                                !level.getBlockState(
                                        ground.above(height)
                                ).isAir()
                        ) {
                            clear = false;
                            break;
                        }
                    }

                    if (!clear) {
                        continue;
                    }

                    placeCanyonSmallTree(
                            level,
                            ground,
                            trunkHeight,
                            x,
                            z
                    );
                }
            }
        }
    }

    /**
     * Turns the ground block to dirt, stacks trunkHeight oak logs on it, then adds three acacia
     * leaf layers at trunkHeight, trunkHeight + 1 and trunkHeight + 2 above the ground, with radii
     * 1, 2 and 1.
     */
    private void placeCanyonSmallTree(
            WorldGenLevel level,
            BlockPos ground,
            int trunkHeight,
            int seedX,
            int seedZ
    ) {
        // Leaves are marked PERSISTENT so leaf decay leaves them in place.
        BlockState leaves =
                Blocks.ACACIA_LEAVES
                        .defaultBlockState()
                        .setValue(
                                LeavesBlock.PERSISTENT,
                                true
                        );

        level.setBlock(
                ground,
                Blocks.DIRT.defaultBlockState(),
                Block.UPDATE_CLIENTS
        );

        for (
                int height = 1;
                height <= trunkHeight;
                height++
        ) {
            level.setBlock(
                    ground.above(height),
                    Blocks.OAK_LOG.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
        }

        for (int layer = 0; layer <= 2; layer++) {
            int radius =
                    layer == 1 ? 2 : 1;
            int y =
                    trunkHeight + layer;

            for (
                    int dx = -radius;
                    dx <= radius;
                    dx++
            ) {
                for (
                        int dz = -radius;
                        dz <= radius;
                        dz++
                ) {
                    // Layer 0 is level with the top log, so its centre is skipped to keep the log.
                    if (
                            dx == 0
                                    && dz == 0
                                    && layer == 0
                    ) {
                        continue;
                    }

                    // Each corner leaf is dropped when its roll is under 0.65, so about a third of
                    // the corners stay. The roll is keyed on world x, z and the layer, so a given
                    // corner always comes out the same way.
                    if (
                            Math.abs(dx) == radius
                                    && Math.abs(dz) == radius
                                    && canyonTreeRandom(
                                    seedX + dx,
                                    seedZ + dz,
                                    10 + layer
                            ) < 0.650D
                    ) {
                        continue;
                    }

                    BlockPos position =
                            ground.offset(
                                    dx,
                                    y,
                                    dz
                            );

                    if (
                            level.getBlockState(position)
                                    .isAir()
                    ) {
                        level.setBlock(
                                position,
                                leaves,
                                Block.UPDATE_CLIENTS
                        );
                    }
                }
            }
        }
    }

    private double canyonTreeRandom(
            int x,
            int z,
            int salt
    ) {
        long seed =
                worldSeed
                        ^ (x * 341873128712L)
                        ^ (z * 132897987541L)
                        ^ (salt * 42317861L);
        seed = mixDecorationSeed(seed);
        return (seed >>> 11) * 0x1.0p-53D;
    }
    /**
     * Only canyon_floor columns with patch type 0 qualify. Of these, 0.8% get a dead bush, if the
     * ground is sand, the spot above is air and the bush can survive there.
     */
    private void placeCanyonDryBushes(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        int chunkOriginX = chunk.getPos().getMinBlockX();
        int chunkOriginZ = chunk.getPos().getMinBlockZ();

        for (int localX = 0; localX < 16; localX++) {
            int x = chunkOriginX + localX;

            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunkOriginZ + localZ;
                TerrainSample sample = terrainSampler.sample(x, z);

                if (
                        !sample.biomeId().equals("barren:canyon_floor")
                                || sample.canyonGrassPatch() != 0
                ) {
                    continue;
                }

                long seed =
                        worldSeed
                                ^ (x * 341873128712L)
                                ^ (z * 132897987541L)
                                ^ 0x2C7A1D58E4B3906FL;
                seed = mixDecorationSeed(seed);
                double roll = (seed >>> 11) * 0x1.0p-53D;

                if (roll >= 0.008D) {
                    continue;
                }

                int surfaceY = clampSurfaceHeight(sample.surfaceHeight());

                if (surfaceY >= maximumY) {
                    continue;
                }

                BlockPos sandPosition = new BlockPos(x, surfaceY - 1, z);
                BlockPos bushPosition = sandPosition.above();
                BlockState deadBush = Blocks.DEAD_BUSH.defaultBlockState();

                if (
                        level.getBlockState(sandPosition).is(Blocks.SAND)
                                && level.getBlockState(bushPosition).isAir()
                                && deadBush.canSurvive(level, bushPosition)
                ) {
                    level.setBlock(
                            bushPosition,
                            deadBush,
                            Block.UPDATE_CLIENTS
                    );
                }
            }
        }
    }

    /**
     * Places cactus patches on a 64-block grid. A cell gets a patch when its roll is under 0.65,
     * with a centre 16 to 47 blocks in that must be canyon_floor. Up to 80 attempts gather 6 to 10
     * bare canyon-floor points within a radius of 11 to just under 17.
     */
    private void placeCanyonCactusPatches(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        final int cellSize = 64;
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;

        // An 18-block margin covers patch points reaching across cell borders. A chunk at x 0 to
        // 15 visits cells floorDiv(-18, 64) = -1 through floorDiv(33, 64) = 0.
        int minCellX = Math.floorDiv(chunkMinX - 18, cellSize);
        int maxCellX = Math.floorDiv(chunkMaxX + 18, cellSize);
        int minCellZ = Math.floorDiv(chunkMinZ - 18, cellSize);
        int maxCellZ = Math.floorDiv(chunkMaxZ + 18, cellSize);

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                if (shrubRandom(cellX, cellZ, 0, 100) >= 0.650D) {
                    continue;
                }

                int centerX =
                        (cellX * cellSize)
                                + 16
                                + (int) (
                                shrubRandom(cellX, cellZ, 0, 101)
                                        * 32.0D
                        );

                int centerZ =
                        (cellZ * cellSize)
                                + 16
                                + (int) (
                                shrubRandom(cellX, cellZ, 0, 102)
                                        * 32.0D
                        );

                if (
                        !terrainSampler.sample(centerX, centerZ)
                                .biomeId()
                                .equals("barren:canyon_floor")
                ) {
                    continue;
                }

                int targetCount =
                        6
                                + (int) (
                                shrubRandom(cellX, cellZ, 0, 103)
                                        * 5.0D
                        );

                double radius =
                        11.0D
                                + (
                                shrubRandom(cellX, cellZ, 0, 104)
                                        * 6.0D
                        );

                int accepted = 0;

                for (
                        int attempt = 0;
                        attempt < 80 && accepted < targetCount;
                        attempt++
                ) {
                    double angle =
                            shrubRandom(cellX, cellZ, attempt, 105)
                                    * Math.PI
                                    * 2.0D;

                    double distance =
                            Math.sqrt(
                                    shrubRandom(cellX, cellZ, attempt, 106)
                            ) * radius;

                    int x =
                            centerX
                                    + (int) Math.round(
                                    Math.cos(angle) * distance
                            );

                    int z =
                            centerZ
                                    + (int) Math.round(
                                    Math.sin(angle) * distance
                            );

                    TerrainSample sample =
                            terrainSampler.sample(x, z);

                    if (
                            !sample.biomeId()
                                    .equals("barren:canyon_floor")
                                    || sample.canyonGrassPatch() != 0
                    ) {
                        continue;
                    }

                    // Counted before the chunk-bounds check, so every chunk replays the same
                    // accepted points for a patch.
                    accepted++;

                    if (
                            x < chunkMinX
                                    || x > chunkMaxX
                                    || z < chunkMinZ
                                    || z > chunkMaxZ
                    ) {
                        continue;
                    }

                    int surfaceY = clampSurfaceHeight(sample.surfaceHeight());

                    // A cactus may be up to three blocks tall with its top at surfaceY + 2, so
                    // that row must stay below maximumY.
                    if (surfaceY + 2 >= maximumY) {
                        continue;
                    }

                    BlockPos ground = new BlockPos(x, surfaceY - 1, z);
                    BlockPos firstCactusBlock = ground.above();
                    BlockState cactus = Blocks.CACTUS.defaultBlockState();

                    if (
                            !level.getBlockState(ground).is(Blocks.SAND)
                                    || !level.getBlockState(firstCactusBlock).isAir()
                                    || !cactus.canSurvive(level, firstCactusBlock)
                    ) {
                        continue;
                    }

                    // Height is 1 to 3. Growth stops at the first block that is not air or where a
                    // cactus cannot survive, leaving a shorter cactus.
                    int height =
                            1
                                    + (int) (
                                    shrubRandom(cellX, cellZ, attempt, 107)
                                            * 3.0D
                            );

                    for (int offset = 0; offset < height; offset++) {
                        BlockPos cactusPosition =
                                firstCactusBlock.above(offset);

                        if (
                                !level.getBlockState(cactusPosition).isAir()
                                        || !cactus.canSurvive(level, cactusPosition)
                        ) {
                            break;
                        }

                        level.setBlock(
                                cactusPosition,
                                cactus,
                                Block.UPDATE_CLIENTS
                        );
                    }
                }
            }
        }
    }
    /**
     * For each column, scans from the surface up to eight blocks above it for a dead bush or
     * cactus. The first one found is handled and the scan stops, so blocks higher in the column
     * are left alone.
     */
    private void reduceVanillaDesertDecorations(
            WorldGenLevel level,
            ChunkAccess chunk
    ) {
        ChunkPos chunkPos = chunk.getPos();
        int minimumX = chunkPos.getMinBlockX();
        int minimumZ = chunkPos.getMinBlockZ();

        TerrainSampler sampler = terrainSampler;

        for (int localX = 0; localX < 16; localX++) {
            int x = minimumX + localX;

            for (int localZ = 0; localZ < 16; localZ++) {
                int z = minimumZ + localZ;

                TerrainSample sample =
                        sampler.sample(x, z);

                // Both the start and the end of the scan are capped at maximumY - 1, so it never
                // reads above the world.
                int surfaceY =
                        Math.min(
                                maximumY - 1,
                                clampSurfaceHeight(
                                        sample.surfaceHeight()
                                )
                        );

                int searchTopY =
                        Math.min(
                                maximumY - 1,
                                surfaceY + 8
                        );

                for (
                        int y = surfaceY;
                        y <= searchTopY;
                        y++
                ) {
                    BlockPos position =
                            new BlockPos(x, y, z);

                    BlockState state =
                            level.getBlockState(position);

                    if (state.is(Blocks.DEAD_BUSH)) {
                        if (
                                shouldRemoveVanillaDecoration(
                                        x,
                                        z,
                                        DEAD_BUSH_REMOVAL_SALT,
                                        DEAD_BUSH_REMOVAL_CHANCE
                                )
                        ) {
                            level.setBlock(
                                    position,
                                    Blocks.AIR.defaultBlockState(),
                                    Block.UPDATE_CLIENTS
                            );
                        }

                        // The scan stops at the first dead bush whether or not it was removed.
                        break;
                    }

                    if (state.is(Blocks.CACTUS)) {
                        if (
                                shouldRemoveVanillaDecoration(
                                        x,
                                        z,
                                        CACTUS_REMOVAL_SALT,
                                        CACTUS_REMOVAL_CHANCE
                                )
                        ) {
                            // The scan can meet a cactus at any height, so the whole vertical run
                            // of cactus is cleared, not just the block found.
                            removeCactusColumn(
                                    level,
                                    x,
                                    y,
                                    z
                            );
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Value noise in [-1, 1]. Random values at grid corners of the given scale are blended with
     * smoothstep weights, giving smooth wobble between corners. For x 21 at scale 14, gx is 1.5,
     * x0 is 1, and tx becomes 0.5 after the fade.
     */
    private double mudEdgeNoise(
            int x,
            int z,
            int scale,
            long salt
    ) {
        double gx =
                (double) x / (double) scale;

        double gz =
                (double) z / (double) scale;

        int x0 = (int) Math.floor(gx);
        int z0 = (int) Math.floor(gz);

        double tx = gx - x0;
        double tz = gz - z0;

        tx = tx * tx * (3.0D - 2.0D * tx);
        tz = tz * tz * (3.0D - 2.0D * tz);

        double a =
                packedMudRandom(x0, z0, salt)
                        * 2.0D
                        - 1.0D;

        double b =
                packedMudRandom(x0 + 1, z0, salt)
                        * 2.0D
                        - 1.0D;

        double c =
                packedMudRandom(x0, z0 + 1, salt)
                        * 2.0D
                        - 1.0D;

        double d =
                packedMudRandom(x0 + 1, z0 + 1, salt)
                        * 2.0D
                        - 1.0D;

        double ab =
                a + (b - a) * tx;

        double cd =
                c + (d - c) * tx;

        return ab + (cd - ab) * tz;
    }
    /**
     * True where x, z lies inside a roughly round packed-mud patch. Patches sit on a 60-block
     * grid: a cell holds one when its roll is under 0.55, centred anywhere in the cell, with a
     * base radius of 6 to 14.
     */
    private boolean canyonPackedMudAt(
            int x,
            int z
    ) {
        final int GRID =
                60;

        final int RADIUS =
                1;

        int gridX =
                Math.floorDiv(x, GRID);

        int gridZ =
                Math.floorDiv(z, GRID);

        double clusterEdge =
                mudEdgeNoise(
                        x,
                        z,
                        14,
                        10L
                );

        double detailEdge =
                mudEdgeNoise(
                        x,
                        z,
                        5,
                        11L
                );

        // Distortion ranges from -10 to 10: 7 times the coarse noise plus 3 times the fine noise.
        // An effective radius therefore tops out near 24, well under one 60-block cell, so
        // checking the 3 by 3 cells around the point finds every patch that can cover it.
        double edgeDistortion =
                clusterEdge
                        * 7.0D
                        + detailEdge
                        * 3.0D;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int cellX =
                        gridX + dx;

                int cellZ =
                        gridZ + dz;

                if (
                        packedMudRandom(
                                cellX,
                                cellZ,
                                1L
                        ) >= 0.55D
                ) {
                    continue;
                }

                double centreX =
                        cellX * GRID
                                + packedMudRandom(
                                cellX,
                                cellZ,
                                2L
                        ) * GRID;

                double centreZ =
                        cellZ * GRID
                                + packedMudRandom(
                                cellX,
                                cellZ,
                                3L
                        ) * GRID;

                double baseRadius =
                        6.0D
                                + packedMudRandom(
                                cellX,
                                cellZ,
                                4L
                        ) * 8.0D;

                double distX =
                        x - centreX;

                double distZ =
                        z - centreZ;

                // The floor of 1 keeps a patch from vanishing, or its radius going negative, where
                // the distortion is strongly negative.
                double radius =
                        Math.max(
                                1.0D,
                                baseRadius
                                        + edgeDistortion
                        );

                if (
                        distX * distX
                                + distZ * distZ
                                < radius * radius
                ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same hash shape as shrubRandom, but the salt takes the multiplier that shrubRandom uses for
     * the attempt index. Salts 1 to 4 give the patch roll, centre x, centre z and radius, and 10
     * and 11 feed the two edge noises.
     */
    private double packedMudRandom(
            int gridX,
            int gridZ,
            long salt
    ) {
        long value =
                worldSeed;

        value ^=
                gridX * 341873128712L;

        value ^=
                gridZ * 132897987541L;

        value ^=
                salt * 42317861L;

        value =
                mixDecorationSeed(value);

        return (value >>> 11)
                * 0x1.0p-53D;
    }
    /**
     * Walks down while the block below is cactus, stopping at minimumY, and up while the block
     * above is cactus, staying under maximumY. It then sets bottom through top to air, so a
     * three-high cactus found at its middle block is cleared whole.
     */
    private void removeCactusColumn(
            WorldGenLevel level,
            int x,
            int knownCactusY,
            int z
    ) {
        int bottom =
                knownCactusY;

        while (
                bottom > minimumY
                        && level.getBlockState(
                        new BlockPos(
                                x,
                                bottom - 1,
                                z
                        )
                ).is(Blocks.CACTUS)
        ) {
            bottom--;
        }

        int top =
                knownCactusY;

        while (
                top + 1 < maximumY
                        && level.getBlockState(
                        new BlockPos(
                                x,
                                top + 1,
                                z
                        )
                ).is(Blocks.CACTUS)
        ) {
            top++;
        }

        for (
                int y = bottom;
                y <= top;
                y++
        ) {
            level.setBlock(
                    new BlockPos(x, y, z),
                    Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
        }
    }

    /**
     * Returns true when a per-column roll in [0, 1) is under removalChance. A chance of 1.0 always
     * removes and 0.0 never does; the salt keeps bush and cactus rolls apart.
     */
    private boolean shouldRemoveVanillaDecoration(
            int x,
            int z,
            long salt,
            double removalChance
    ) {
        long value = worldSeed;

        value ^= x * 341873128712L;
        value ^= z * 132897987541L;
        value ^= salt * 42317861L;

        value = mixDecorationSeed(value);

        double randomValue =
                (value & 0x1FFFFFFFFFFFFFL)
                        / 9007199254740992.0D;

        return randomValue < removalChance;
    }

    /**
     * Shift-xor-multiply mix used by the decoration and patch hashes. undergroundRoll and
     * bankBlendRoll repeat the same steps inline. It is pure, so equal inputs always give equal
     * outputs.
     */
    private static long mixDecorationSeed(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;

        return value;
    }
    /**
     * Samples the middle column of the region's centre chunk. Vanilla mob spawning runs only when
     * that column's biome id is canyon, canyon_floor or ravine. The ravine frog placer runs for
     * every region.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion worldGenRegion) {
        ChunkPos chunkPos = worldGenRegion.getCenter();
        int x = chunkPos.getMinBlockX() + 8;
        int z = chunkPos.getMinBlockZ() + 8;
        TerrainSample sample = terrainSampler.sample(x, z);

        if (
                sample.biomeId().equals("barren:canyon")
                        || sample.biomeId().equals("barren:canyon_floor")
                        || sample.biomeId().equals("barren:ravine")
        ) {
            // The biome used for spawning is taken at that column's sampled surface height.
            BlockPos center = new BlockPos(x, sample.surfaceHeight(), z);
            NaturalSpawner.spawnMobsForChunkGeneration(
                    worldGenRegion,
                    worldGenRegion.getBiome(center),
                    chunkPos,
                    worldGenRegion.getRandom()
            );
        }

        new RavineFrogPlacer(
                worldSeed,
                terrainSampler,
                ravineLakeField
        ).place(worldGenRegion);
    }

    @Override
    public int getGenDepth() {
        return worldHeight;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public int getMinY() {
        return minimumY;
    }

    /**
     * Computes heights from the sampler and lake data without reading blocks. In a lake column,
     * the ocean-floor heightmaps report bedY + 1, and other types report waterY + 1 when flooded
     * or bedY + 1 otherwise. With bedY 60 and waterY 64, ocean floor gives 61 and other types give
     * 65.
     */
    @Override
    public int getBaseHeight(
            int x,
            int z,
            Heightmap.Types heightmapType,
            LevelHeightAccessor levelHeightAccessor,
            RandomState randomState
    ) {
        TerrainSample sample =
                terrainSampler.sample(x, z);

        // floorDiv gives the chunk's minimum corner for negative coordinates too: x -5 gives -16.
        // That is the corner fillFromNoise passes for the chunk, so both see the same lakes.
        List<CanyonRavineLakeField.Lake> lakes =
                ravineLakeField.lakesNear(
                        Math.floorDiv(x, 16) * 16,
                        Math.floorDiv(z, 16) * 16
                );

        CanyonRavineLakeField.LakeColumn lake =
                ravineLakeField.column(
                        lakes,
                        x,
                        z,
                        sample
                );

        if (lake != null) {
            boolean ignoreWater =
                    heightmapType == Heightmap.Types.OCEAN_FLOOR_WG
                            || heightmapType == Heightmap.Types.OCEAN_FLOOR;

            return clampSurfaceHeight(
                    ignoreWater || !lake.flooded()
                            ? lake.bedY() + 1
                            : lake.waterY() + 1
            );
        }

        return clampSurfaceHeight(
                sample.surfaceHeight()
        );
    }

    /**
     * Builds the column as an array where index 0 is y = minimumY and the last index is maximumY -
     * 1. Rows at or above the surface become water up to waterY in flooded lakes and air
     * elsewhere. Rows below follow bedrock, lake floor, ravine wall and floor cover in that order,
     * with sandstone under the cover.
     */
    @Override
    public NoiseColumn getBaseColumn(
            int x,
            int z,
            LevelHeightAccessor levelHeightAccessor,
            RandomState randomState
    ) {
        TerrainSample sample =
                terrainSampler.sample(x, z);

        List<CanyonRavineLakeField.Lake> lakes =
                ravineLakeField.lakesNear(
                        Math.floorDiv(x, 16) * 16,
                        Math.floorDiv(z, 16) * 16
                );

        CanyonRavineLakeField.LakeColumn lake =
                ravineLakeField.column(
                        lakes,
                        x,
                        z,
                        sample
                );

        int surfaceHeight =
                clampSurfaceHeight(
                        lake == null
                                ? sample.surfaceHeight()
                                : lake.bedY() + 1
                );

        BlockState[] blocks =
                new BlockState[worldHeight];

        int coverDepth =
                floorCoverDepth(sample);

        BlockState floorSurface;
        floorSurface =
                floorSurfaceMaterial(
                        sample,
                        x,
                        z,
                        surfaceHeight - 1
                );

        CanyonRavineWallMaterialField.WallColumn ravineWall =
                ravineWallMaterialField.columnAt(
                        sample,
                        x,
                        z
                );
        if (lake == null) {
            floorSurface =
                    blendAtBareWallFoot(
                            sample,
                            x,
                            z,
                            surfaceHeight - 1,
                            floorSurface,
                            ravineWall
                    );
        }
        for (
                int index = 0;
                index < worldHeight;
                index++
        ) {
            int y =
                    minimumY + index;

            BlockState ravineMaterial =
                    ravineWall == null
                            ? null
                            : ravineWall.blockAt(y);

            // The above-surface check comes first, so no solid rule ever applies at or above
            // surfaceHeight.
            if (y >= surfaceHeight) {
                blocks[index] =
                        lake != null
                                && lake.flooded()
                                && y <= lake.waterY()
                                ? WATER
                                : AIR;
            } else if (y == minimumY) {
                blocks[index] =
                        BEDROCK;
            } else if (
                    lake != null
                            && lake.floor() != null
                            && surfaceHeight - 1 - y <= 2
            ) {
                blocks[index] =
                        lake.floor();
            } else if (
                    ravineMaterial != null
            ) {
                blocks[index] =
                        ravineMaterial;
            } else if (
                    surfaceHeight - 1 - y <= coverDepth
            ) {
                blocks[index] =
                        floorMaterialAtDepth(
                                floorSurface,
                                surfaceHeight - 1 - y
                        );
            } else {
                blocks[index] =
                        SANDSTONE;
            }
        }

        return new NoiseColumn(
                minimumY,
                blocks
        );
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Canyon, canyon_floor and ravine columns get three blocks of floor cover. Other columns get
     * eight in dune fields and three elsewhere.
     */
    private int floorCoverDepth(
            TerrainSample sample
    ) {
        boolean canyonOrRavine =
                sample.biomeId().equals("barren:canyon")
                        || sample.biomeId().equals("barren:canyon_floor")
                        || sample.biomeId().equals("barren:ravine");

        return canyonOrRavine
                ? 3
                : sample.terrainKind() == TerrainKind.DUNE_FIELD
                ? 8
                : 3;
    }
    /**
     * Picks the top floor block, and the first match wins. Beige sand from the canyon mass is used
     * where no main mass shows and the minor mass is at most 2.5 high. Ravine floor material comes
     * next where it applies, then sand on bare ground (patch value 0). Anything else is packed mud
     * inside packed-mud patches or the grass marker.
     */
    private BlockState floorSurfaceMaterial(
            TerrainSample sample,
            int x,
            int z,
            int surfaceY
    ) {
        BlockState canyonSurface =
                canyonMassMaterialField.blockAt(
                        sample,
                        x,
                        surfaceY,
                        z
                );

        if (
                canyonSurface != null
                        && canyonSurface.is(
                        BarrenBlocks.BEIGE_SAND.get()
                )
                        && !sample.canyonMainMassVisible()
                        && sample.canyonMinorMassHeight() <= 2.5D
        ) {
            return canyonSurface;
        }

        // Ravine floor material applies only where the main mass is hidden, the floor distance is
        // above -18, and useRavineMaterial accepts the point. Its GRASS result maps to the patch
        // marker, so the vegetation passes treat ravine grass like other patches.
        if (
                !sample.canyonMainMassVisible()
                        && sample.ravineFloorDistance() > -18.0D
                        && ravineFloorMaterialField.useRavineMaterial(
                        x,
                        z,
                        sample.ravineFloorDistance(),
                        sample.ravineAlongDistance(),
                        sample.ravineEntryBlend()
                )
        ) {
            return switch (
                    ravineFloorMaterialField.sample(
                            x,
                            z,
                            sample.ravineFloorDistance()
                    )
                    ) {
                case GRASS ->
                        PATCH_MARKER;
                case MUD ->
                        Blocks.PACKED_MUD.defaultBlockState();
                case SAND ->
                        SAND;
            };
        }

        if (sample.canyonGrassPatch() == 0) {
            return SAND;
        }

        return canyonPackedMudAt(x, z)
                ? Blocks.PACKED_MUD.defaultBlockState()
                : PATCH_MARKER;
    }
    /**
     * Near the foot of a ravine bank, turns sand into grass markers with a chance that rises
     * toward the wall. Any failed guard returns the surface unchanged: a wall column, visible or
     * tall canyon mass, a grass patch, a surface other than sand or grass, along distance outside
     * (0, 250], outline distance outside [-130, -10], no entry blend, or canyon mass at the
     * surface. Past the guards, even a grass surface can come back as sand.
     */
    private BlockState blendAtBareWallFoot(
            TerrainSample sample,
            int x,
            int z,
            int surfaceY,
            BlockState floorSurface,
            CanyonRavineWallMaterialField.WallColumn wall
    ) {
        if (
                wall != null
                        || sample.canyonMainMassVisible()
                        || sample.canyonMinorMassHeight() > 2.5D
                        || sample.canyonGrassPatch() != 0
                        || (!floorSurface.is(Blocks.SAND)
                        && !floorSurface.is(Blocks.GRASS_BLOCK))
                        || sample.ravineAlongDistance() <= 0.0D
                        || sample.ravineAlongDistance() > 250.0D
                        || sample.canyonOutlineDistance() < -130.0D
                        || sample.canyonOutlineDistance() > -10.0D
                        || sample.ravineEntryBlend() <= 0.0D
                        || canyonMassMaterialField.blockAt(
                        sample,
                        x,
                        surfaceY,
                        z
                ) != null
        ) {
            return floorSurface;
        }

        // The floor distance is shifted by the relief field's offset for this position and seed
        // before any thresholds are applied.
        double wallDistance =
                sample.ravineFloorDistance()
                        + ravineReliefField.wallDistanceOffset(
                        worldSeed,
                        x,
                        z,
                        sample.ravineAlongDistance()
                );

        // Above 3 the surface is kept. Below -25, or where the floor material field does not give
        // grass at this point, the result is plain sand.
        if (wallDistance > 3.0D) {
            return floorSurface;
        }

        if (wallDistance < -25.0D) {
            return SAND;
        }

        if (
                ravineFloorMaterialField.surfaceMaterial(
                        x,
                        z,
                        sample.ravineFloorDistance()
                ) != CanyonRavineFloorMaterialField.Material.GRASS
        ) {
            return SAND;
        }

        // foot rises from 0 at wallDistance -13 to 1 at wallDistance 3.
        double foot =
                smoothStep(
                        -13.0D,
                        3.0D,
                        wallDistance
                );

        // Points the ravine floor field already marks for ravine material keep the full chance;
        // other points get 72% of it.
        double cluster =
                ravineFloorMaterialField.useRavineMaterial(
                        x,
                        z,
                        sample.ravineFloorDistance(),
                        sample.ravineAlongDistance(),
                        sample.ravineEntryBlend()
                )
                        ? 1.00D
                        : 0.72D;

        // sourceFade multiplies four ramps: along distance 0 to 40 fading in, outline distance
        // -130 to -100 fading in and -40 to -10 fading out, and entry blend 0.25 to 0.90 fading
        // in. It is 1 only where all four ramps are full.
        double sourceFade =
                smoothStep(
                        0.0D,
                        40.0D,
                        sample.ravineAlongDistance()
                )
                        * smoothStep(
                        -130.0D,
                        -100.0D,
                        sample.canyonOutlineDistance()
                )
                        * (1.0D - smoothStep(
                        -40.0D,
                        -10.0D,
                        sample.canyonOutlineDistance()
                ))
                        * smoothStep(
                        0.25D,
                        0.90D,
                        sample.ravineEntryBlend()
                );

        // For example, wallDistance -5 gives foot 0.5. With cluster 0.72 and a full sourceFade
        // (along 50, outline -70, entry blend 0.95), the grass chance is 0.36.
        double grassChance =
                foot
                        * cluster
                        * sourceFade;

        return bankBlendRoll(x, z)
                < grassChance
                ? PATCH_MARKER
                : SAND;
    }
    /**
     * Same mix as undergroundRoll, but keyed only on x and z plus a salt, and taking the top 53
     * bits over 2^53. A column therefore keeps its blend roll at every height.
     */
    private double bankBlendRoll(
            int x,
            int z
    ) {
        long value =
                worldSeed
                        ^ 0x56C8A91DF032B74EL
                        ^ (x * 341873128712L)
                        ^ (z * 132897987541L);

        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;

        return (value >>> 11)
                * 0x1.0p-53D;
    }

    /**
     * Clamps the relative position of value between minimum and maximum to [0, 1], then applies
     * 3t² - 2t³. The midpoint gives 0.5, and values outside the range give 0 or 1. minimum must
     * differ from maximum.
     */
    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        double t =
                Math.max(
                        0.0D,
                        Math.min(
                                1.0D,
                                (value - minimum)
                                        / (maximum - minimum)
                        )
                );

        return t * t * (3.0D - 2.0D * t);
    }
    /**
     * The grass marker appears only on the top block, and cover rows beneath it become dirt. Any
     * other surface material repeats unchanged down through the cover.
     */
    private BlockState floorMaterialAtDepth(
            BlockState surface,
            int depth
    ) {
        if (depth > 0 && surface.is(Blocks.GRASS_BLOCK)) {
            return Blocks.DIRT.defaultBlockState();
        }

        return surface;
    }

    public BarrenWorldgenConfig config() {
        return config;
    }

    /**
     * Samples with the current sampler, which uses the world seed only after createState.
     */
    public TerrainSample sampleTerrain(int x, int z) {
        return terrainSampler.sample(x, z);
    }

    /**
     * Adds the terrain kind, sampled height, preset name and version only when the advanced debug
     * option is on.
     */
    @Override
    public void addDebugScreenInfo(
            List<String> text,
            RandomState randomState,
            BlockPos blockPos
    ) {
        if (!config.advanced().showDebugInformation()) {
            return;
        }

        TerrainSample sample =
                terrainSampler.sample(blockPos.getX(), blockPos.getZ());

        text.add("Barren terrain: " + sample.terrainKind() + " / height=" + sample.surfaceHeight());
        text.add("Barren preset: " + config.name() + " / version=" + config.version());
    }

    /**
     * Passes the current sampler to a BarrenBiomeSource. Any other kind of biome source is left
     * untouched.
     */
    private void connectBiomeSource() {
        if (biomeSource instanceof BarrenBiomeSource barrenBiomeSource) {
            barrenBiomeSource.setTerrainSampler(terrainSampler);
        }
    }
}

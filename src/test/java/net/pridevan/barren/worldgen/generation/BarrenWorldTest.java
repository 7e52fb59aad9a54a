/*
 * Integration tests that build a Barren world through the test GameHost, either from the preset or
 * from a generator JSON file, and then check the result. They cover generator decoding, chunk
 * filling, decoration, mob spawning, per-column biomes, height queries, the save codec and spawn
 * thinning. All three world overloads end in host.world followed by host.level. An edited config
 * is turned into a generator file whose config member is a JSON string. The fixed seed and the
 * chunk and block coordinates below are where the tests expect lakes, canyons, palms and ravines.
 * Several checks compare against another seed to show that the seed actually reaches the terrain
 * sampler.
 */
package net.pridevan.barren.worldgen.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import host.GameHost;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.pridevan.barren.OtherGenerator;
import net.pridevan.barren.TestGame;
import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.biome.BarrenBiomeSource;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenConfigJson;
import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Barren world as the host makes it from the preset and a seed (seed 12345 has a canyon with ravine lakes). */
class BarrenWorldTest {
    private static final long SEED = 12345L;
    /**
     * JUnit creates a new test instance for each test by default, so each test gets its own host.
     */
    private final GameHost host = TestGame.host();
    @TempDir
    Path directory;

    private ServerLevel world(long seed) {
        // A null path tells world to use the preset rather than a generator file.
        return world(seed, (Path) null);
    }

    /** The host's world action, from the preset or the generator JSON in the file. */
    private ServerLevel world(long seed, Path generatorFile) {
        TestGame.printed(() -> {
            try {
                host.world(seed, generatorFile);
            } catch (IOException exception) {
                // IOException is rethrown unchecked. The message of IllegalStateException built
                // from a cause includes that cause's text.
                throw new IllegalStateException(exception);
            }
        });
        // Returns the level made by the host.world call just above.
        return host.level();
    }

    /** A world whose generator JSON carries the default config as edited. */
    private ServerLevel world(long seed, Consumer<JsonObject> edit) throws IOException {
        // A round trip through toJson gives a tree with the serialized member names, so edits can
        // use the same keys as the config files.
        JsonObject config = JsonParser.parseString(BarrenConfigJson.toJson(BarrenConfigDefaults.create())).getAsJsonObject();
        edit.accept(config);
        Path file = directory.resolve("generator.json");
        // The config is embedded as a JSON string, not as an object. The save test later checks
        // that the saved form is a string too.
        Files.writeString(file, """
                {"type": "barren:barren_direct", "biome_source": {"type": "barren:barren", "desert": "minecraft:desert",
                 "canyon": "barren:canyon", "canyon_floor": "barren:canyon_floor"}, "config": %s}"""
                .formatted(quote(config.toString())));
        return world(seed, file);
    }

    private static String quote(String text) {
        // JsonPrimitive.toString escapes quotes and backslashes, which makes the text a valid JSON
        // string literal.
        return new com.google.gson.JsonPrimitive(text).toString();
    }

    private static BarrenDirectChunkGenerator generator(ServerLevel level) {
        // Fails the test if the level's generator is of another type, and otherwise returns it
        // cast.
        return assertInstanceOf(BarrenDirectChunkGenerator.class, level.getChunkSource().getGenerator());
    }

    @Test
    void thePresetDecodesIntoTheBarrenGeneratorAndCreateStateTakesTheSeed() throws IOException {
        ServerLevel level = world(SEED);
        BarrenDirectChunkGenerator generator = generator(level);
        assertInstanceOf(BarrenBiomeSource.class, generator.getBiomeSource());
        assertEquals(BarrenConfigDefaults.create(), generator.config());
        // The default config leaves no structure sets.
        assertEquals(List.of(), level.structureState().possibleStructureSets());
        assertEquals(SEED, level.structureState().getLevelSeed());
        // A different seed must change the terrain sampled at the same column, which shows that
        // creating the state takes the seed.
        assertNotEquals(generator.sampleTerrain(5000, 5000), generator(world(SEED + 1)).sampleTerrain(5000, 5000));

        ServerLevel withStructures = world(SEED, config -> config.getAsJsonObject("general").addProperty("disable_vanilla_structures", false));
        // Turning disable_vanilla_structures off brings back four structure sets.
        assertEquals(4, withStructures.structureState().possibleStructureSets().size());

        IllegalStateException invalid = org.junit.jupiter.api.Assertions.assertThrows(IllegalStateException.class,
                () -> world(SEED, config -> config.getAsJsonObject("general").addProperty("world_height", 7)));
        assertTrue(invalid.getMessage().contains("Invalid Barren worldgen configuration: "), invalid.getMessage());
    }

    @Test
    void fillFromNoiseFillsEachColumnFromBedrockToTheSurfaceAndFloodsLakes() {
        ServerLevel level = world(SEED);
        BarrenDirectChunkGenerator generator = generator(level);
        // This is a lake chunk for this seed.
        ChunkAccess lakeChunk = level.fillChunk(new ChunkPos(13, 234));
        int water = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // A chunk coordinate times 16 plus the local offset gives the world coordinate,
                // here 208 + x and 3744 + z.
                int worldX = 13 * 16 + x;
                int worldZ = 234 * 16 + z;
                // Bedrock sits at -64, the bottom of the default height range.
                assertTrue(lakeChunk.getBlockState(new BlockPos(worldX, -64, worldZ)).is(Blocks.BEDROCK));
                int floor = lakeChunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                // Everything from just above the bedrock up to below the floor must be solid, with
                // no air pockets.
                for (int y = -63; y < floor; y++) {
                    assertFalse(lakeChunk.getBlockState(new BlockPos(worldX, y, worldZ)).isAir(), "hole at " + y);
                }
                // The OCEAN_FLOOR_WG height is the first position above the solid floor, so water
                // there marks a flooded column.
                water += lakeChunk.getBlockState(new BlockPos(worldX, floor, worldZ)).is(Blocks.WATER) ? 1 : 0;
            }
        }
        // The threshold requires more than 200 of the chunk's 256 columns to be flooded.
        assertTrue(water > 200, "water columns " + water);
        int surface = generator.sampleTerrain(0, 0).surfaceHeight();
        ChunkAccess desert = level.fillChunk(new ChunkPos(0, 0));
        // The top of the filled desert column must match the sampler's surface height, with sand
        // directly beneath it.
        assertEquals(surface, desert.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0));
        assertTrue(desert.getBlockState(new BlockPos(0, surface - 1, 0)).is(Blocks.SAND));
        assertNotEquals(surface, generator(world(SEED + 1)).sampleTerrain(0, 0).surfaceHeight());
    }

    @Test
    void decorationPlacesPalmsRavinePlantsAndTreesAndRemovesVanillaCactiAndDeadBushes() {
        ServerLevel level = world(SEED);
        // Chunk (-150, 130) is expected to hold palms for this seed.
        assertTrue(count(level, level.getChunk(-150, 130), BarrenBlocks.PALM_LOG.get()) > 0);
        ChunkAccess lakeShore = level.getChunk(12, 235);
        for (Block ravinePart : List.of(Blocks.SPRUCE_LOG, Blocks.OAK_LOG, Blocks.SEAGRASS, Blocks.ANDESITE, Blocks.FERN)) {
            assertTrue(count(level, lakeShore, ravinePart) > 0, ravinePart.toString());
        }

        ChunkAccess chunk = level.fillChunk(new ChunkPos(0, 0));
        BlockPos cactus = new BlockPos(3, chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 3, 3), 3);
        BlockPos deadBush = new BlockPos(9, chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 9, 9), 9);
        // The last argument is false, so the blocks are set directly in the chunk with no
        // neighbour updates. They are vanilla plants placed into the filled chunk.
        chunk.setBlockState(cactus, Blocks.CACTUS.defaultBlockState(), false);
        chunk.setBlockState(cactus.above(), Blocks.CACTUS.defaultBlockState(), false);
        chunk.setBlockState(deadBush, Blocks.DEAD_BUSH.defaultBlockState(), false);
        // Requesting the chunk again must take it through decoration, which has to clear the
        // planted cactus and dead bush.
        level.getChunk(0, 0);
        assertTrue(chunk.getBlockState(cactus).isAir() && chunk.getBlockState(cactus.above()).isAir());
        assertTrue(chunk.getBlockState(deadBush).isAir());
    }

    /** Blocks of the kind in the chunk and its neighbours, where decoration may reach. */
    private static int count(ServerLevel level, ChunkAccess center, Block block) {
        int found = 0;
        // The range runs 16 blocks before the chunk to 16 past it, a 48 by 48 area, over y -20 to
        // 139. That is 368,640 block lookups per call.
        for (int x = center.getPos().getMinBlockX() - 16; x < center.getPos().getMinBlockX() + 32; x++) {
            for (int z = center.getPos().getMinBlockZ() - 16; z < center.getPos().getMinBlockZ() + 32; z++) {
                for (int y = -20; y < 140; y++) {
                    found += level.getBlockState(new BlockPos(x, y, z)).is(block) ? 1 : 0;
                }
            }
        }
        return found;
    }

    @Test
    void originalMobsSpawnOnlyInCanyonChunksAndFrogsComeToLakes() {
        ServerLevel level = world(SEED);
        level.getChunk(0, 0);
        // The desert chunk triggers no natural spawning.
        assertEquals(List.of(), level.naturalSpawnCalls());
        level.getChunk(57, 249);
        // The canyon chunk spawns once, recorded as its chunk position and biome.
        assertEquals(List.of("[57, 249] barren:ravine"), level.naturalSpawnCalls());
        level.getChunk(13, 236);
        // At least one frog near the lake must come from chunk generation, not from natural
        // spawning.
        assertTrue(level.entities().stream().anyMatch(entity -> entity instanceof Frog frog
                && frog.getSpawnType() == MobSpawnType.CHUNK_GENERATION), level.entities().toString());
    }

    @Test
    void biomesFollowTheSamplerPerColumn() {
        ServerLevel level = world(SEED);
        BarrenDirectChunkGenerator generator = generator(level);
        // The map goes from expected biome to a sampled id. It is a TreeMap, so its key set is
        // sorted.
        java.util.Map<String, String> seen = new java.util.TreeMap<>();
        for (int x = 602; x < 1600; x += 16) {
            for (int z = 3602; z < 4600; z += 16) {
                String sampled = generator.sampleTerrain(x, z).biomeId();
                // Any sampled id outside the barren namespace must appear as the desert biome.
                String expected = sampled.startsWith("barren:") ? sampled : "minecraft:desert";
                assertEquals(expected, biome(level, x, z), sampled + " at " + x + ", " + z);
                seen.put(expected, sampled);
            }
        }
        // The sampled area must cover all four biomes, so the loop really tests each mapping.
        assertEquals(java.util.Set.of("minecraft:desert", "barren:canyon", "barren:canyon_floor", "barren:ravine"), seen.keySet());
    }

    private static String biome(ServerLevel level, int x, int z) {
        // Only x and z vary. The biome is read at y 64.
        return level.getBiome(new BlockPos(x, 64, z)).unwrapKey().orElseThrow().location().toString();
    }

    @Test
    void hostQueriesAgreeWithTheGeneratedChunkAndFollowTheConfig() throws IOException {
        ServerLevel level = world(SEED);
        BarrenDirectChunkGenerator generator = generator(level);
        ChunkAccess lake = level.fillChunk(new ChunkPos(13, 234));
        // A step of 5 visits x and z at 0, 5, 10 and 15, which is 16 columns.
        for (int x = 0; x < 16; x += 5) {
            for (int z = 0; z < 16; z += 5) {
                int worldX = 13 * 16 + x;
                int worldZ = 234 * 16 + z;
                for (Heightmap.Types type : List.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG)) {
                    // getBaseHeight must agree with the heightmaps of the really filled chunk, for
                    // both heightmap types.
                    assertEquals(lake.getHeight(type, x, z), generator.getBaseHeight(worldX, worldZ, type, level, level.randomState()));
                }
                NoiseColumn column = generator.getBaseColumn(worldX, worldZ, level, level.randomState());
                int top = lake.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                // The base column must match the chunk at the top solid block, be air just above
                // it, and have bedrock at -64.
                assertEquals(lake.getBlockState(new BlockPos(worldX, top - 1, worldZ)), column.getBlock(top - 1));
                assertTrue(column.getBlock(top).isAir() && column.getBlock(-64).is(Blocks.BEDROCK));
            }
        }
        List<String> debug = new ArrayList<>();
        generator.addDebugScreenInfo(debug, level.randomState(), new BlockPos(0, 64, 0));
        // With the default preset, the debug screen shows the terrain kind and height at the
        // origin, plus the preset name and version.
        assertEquals(List.of("Barren terrain: FLAT_DESERT / height=77", "Barren preset: Barren Default / version=5"), debug);

        BarrenDirectChunkGenerator custom = generator(world(SEED, config -> {
            config.getAsJsonObject("general").addProperty("sea_level", 40);
            config.getAsJsonObject("general").addProperty("minimum_y", -32);
            config.getAsJsonObject("general").addProperty("world_height", 320);
            config.getAsJsonObject("advanced").addProperty("show_debug_information", false);
        }));
        // The edited height settings must come back from the generator unchanged.
        assertEquals(List.of(40, -32, 320), List.of(custom.getSeaLevel(), custom.getMinY(), custom.getGenDepth()));
        debug.clear();
        custom.addDebugScreenInfo(debug, level.randomState(), new BlockPos(0, 64, 0));
        // With show_debug_information off, no debug lines are added.
        assertEquals(List.of(), debug);
    }

    @Test
    void theWorldSaveEncodesTheGeneratorAndDecodesItBack() throws IOException {
        // RegistryOps lets the codec encode registry references, such as biomes, by their ids.
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.fromDataPacks());
        // Both the preset world and one built from an edited generator file must survive a save
        // and load.
        for (ServerLevel level : List.of(world(SEED), world(SEED, config -> config.addProperty("name", "Edited")))) {
            ChunkGenerator generator = level.getChunkSource().getGenerator();
            JsonObject saved = ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow().getAsJsonObject();
            assertEquals("barren:barren_direct", saved.get("type").getAsString());
            assertEquals("barren:barren", saved.getAsJsonObject("biome_source").get("type").getAsString());
            // The saved config is a JSON string, the same form the generator file uses.
            assertTrue(saved.get("config").getAsJsonPrimitive().isString());
            BarrenDirectChunkGenerator loaded = assertInstanceOf(BarrenDirectChunkGenerator.class,
                    ChunkGenerator.CODEC.parse(ops, saved).getOrThrow());
            assertEquals(generator(level).config(), loaded.config());
            // The decoded generator must carry an equal config and offer the same biomes, in the
            // same order.
            assertEquals(biomeIds(generator), biomeIds(loaded));
        }
    }

    private static List<String> biomeIds(ChunkGenerator generator) {
        return generator.getBiomeSource().possibleBiomes().stream()
                .map(holder -> holder.unwrapKey().orElseThrow().location().toString()).toList();
    }

    @Test
    void naturalAnimalSpawnsFailTwoInThreeOnlyInBarrenCanyonBiomes() throws IOException {
        ServerLevel level = world(SEED);
        BlockPos ravine = new BlockPos(922, 64, 3984);
        int thinned = failures(level, EntityType.SHEEP, MobSpawnType.NATURAL, ravine);
        // Out of 300 trials, a count between 150 and 250 fits a failure rate of about two in
        // three.
        assertTrue(thinned > 150 && thinned < 250, "failed " + thinned);
        for (EntityType<?> animal : List.of(EntityType.PIG, EntityType.CHICKEN, EntityType.COW, EntityType.HORSE, EntityType.DONKEY)) {
            assertTrue(failures(level, animal, MobSpawnType.NATURAL, new BlockPos(954, 64, 4320)) > 150, animal.toString());
        }
        // Spawner spawns are not thinned, and neither are frogs.
        assertEquals(0, failures(level, EntityType.SHEEP, MobSpawnType.SPAWNER, ravine));
        assertEquals(0, failures(level, EntityType.FROG, MobSpawnType.NATURAL, ravine));
        // The desert origin lies outside the canyon biomes, so nothing fails there.
        assertEquals(0, failures(level, EntityType.SHEEP, MobSpawnType.NATURAL, new BlockPos(0, 64, 0)));

        ChunkGenerator barren = level.getChunkSource().getGenerator();
        // This world uses a different generator with the same biome source.
        ServerLevel otherWorld = new ServerLevel(new OtherGenerator(barren.getBiomeSource()), SEED, RegistryAccess.fromDataPacks()
                .registryOrThrow(RegistryAccess.STRUCTURE_SET));
        assertEquals("barren:ravine", biome(otherWorld, 922, 3984));
        // The position is still in the ravine biome, yet nothing is thinned. Thinning therefore
        // needs the Barren generator and not only a canyon biome.
        assertEquals(0, failures(otherWorld, EntityType.SHEEP, MobSpawnType.NATURAL, ravine));
    }

    private static int failures(ServerLevel level, EntityType<?> type, MobSpawnType spawnType, BlockPos pos) {
        // A fixed random seed keeps the failure counts the same on every run.
        RandomSource random = RandomSource.create(1L);
        int failed = 0;
        for (int i = 0; i < 300; i++) {
            MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(
                    new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos, random, true));
            failed += check.getPlacementCheckResult() ? 0 : 1;
        }
        return failed;
    }
}

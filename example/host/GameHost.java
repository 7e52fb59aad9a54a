/*
 * Drives the mod from a script on standard input. main reads each non-blank line, echoes it with
 * "> ", splits it on whitespace and hands the words to run, which picks one action method by the
 * first word. The actions share the state held in fields, so their order matters. load must come
 * first to construct the mod and fire its events. world (or startLevel) then sets generator, level
 * and commands, which chunk, column, save, spawn, command and tab all read. editor keeps the
 * Create World screen so that a later world call without a file takes its overworld, and as
 * changes the player that command and tab build their source from.
 */
package host;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.pridevan.barren.BarrenMod;

/**
 * The host's part (the game and its loader), driven by one action a line on standard input. It does only what the
 * game would do and prints what the game would show.
 */
public final class GameHost {
    /**
     * Bus on which load posts registration and creative tab events and editor posts the preset
     * editor event; subscriber classes marked for the MOD bus are registered here, all others on
     * NeoForge.EVENT_BUS.
     */
    private final IEventBus modBus = BusBuilder.builder().build();
    /**
     * Passed to the mod's constructor; load prints the configs the mod has registered on it by
     * then.
     */
    private final ModContainer container = new ModContainer(BarrenMod.MOD_ID);
    private final RegistryAccess registries = RegistryAccess.fromDataPacks();
    /**
     * Wraps the registry access so codecs can resolve registry references when presets and
     * generators are read from or written to JSON.
     */
    private final RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
    /**
     * Set only by startLevel; column and save dereference it, so before a world exists they fail
     * and main prints the exception.
     */
    private ChunkGenerator generator;
    private ServerLevel level;
    /**
     * Null until editor runs; once set, every later world call without a file takes its overworld
     * from this screen.
     */
    private CreateWorldScreen createWorld;
    /**
     * Rebuilt from a fresh dispatcher by each startLevel, so command and tab work only after a
     * world exists.
     */
    private CommandDispatcher<CommandSourceStack> commands;
    /**
     * Position and permission level that player() puts into each command source; as replaces both.
     */
    private Vec3 playerPosition = new Vec3(0, 0, 0);
    private int playerPermission = 4;

    public static void main(String[] args) throws IOException {
        // Both logging setups are pointed at standard output so log lines land in the same stream
        // as the action output, in order.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        GameHost host = new GameHost();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input; readLine returns null then and the loop stops.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Trimming first keeps leading spaces from making an empty first word: "  chunk 0
                // 1 " becomes ["chunk", "0", "1"].
                host.run(line.trim().split("\\s+"));
            } catch (RuntimeException exception) {
                System.out.println("! " + exception);
            }
        }
    }

    private void run(String[] words) throws IOException {
        // Each case parses the words it needs; too few words throw ArrayIndexOutOfBoundsException,
        // which main reports.
        switch (words[0]) {
            case "load" -> load();
            // The third word is optional: without it the generator comes from the editor's screen
            // or the preset, as world explains.
            case "world" -> world(Long.parseLong(words[1]), words.length > 2 ? Path.of(words[2]) : null);
            case "chunk" -> chunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "column" -> column(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "save" -> save();
            case "spawn" -> spawn(words);
            case "editor" -> editor();
            case "show" -> show();
            // Rejoins the rest with single spaces so labels with spaces match, for example "click
            // Create New World"; runs of spaces in a label collapse to one.
            case "click" -> click(String.join(" ", List.of(words).subList(1, words.length)));
            // Button 0 is the left mouse button; the screen decides what lies at those
            // coordinates.
            case "clickat" -> screen().mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            // Mouse x and y, no horizontal scroll, and the third number as vertical scroll.
            case "scroll" -> screen().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            case "type" -> type(Integer.parseInt(words[1]), String.join(" ", List.of(words).subList(2, words.length)));
            // 256 is the GLFW key code for Escape.
            case "esc" -> screen().keyPressed(256, 0, 0);
            case "as" -> as(words);
            case "tab" -> tab(String.join(" ", List.of(words).subList(1, words.length)));
            // Any first word starting with "/" rejoins all words and drops the slash, so "/barren
            // info" runs the command "barren info".
            case String typed when typed.startsWith("/") -> command(String.join(" ", words).substring(1));
            default -> System.out.println("Unknown action: " + words[0]);
        }
    }

    /**
     * Lets tests post events on the same bus the mod's listeners were registered on.
     */
    public IEventBus modBus() {
        return modBus;
    }

    /**
     * Null until a world has been created.
     */
    public ServerLevel level() {
        return level;
    }

    /** Constructs the mod as the loader does, fires registration and the creative tabs, then starts the server. */
    public void load() {
        // Constructing the mod first lets it attach its listeners to modBus and register configs
        // on the container before any event is posted.
        BarrenMod mod = new BarrenMod(modBus, container);
        // Annotated subscribers must be on their buses before the registration events below are
        // posted, or they would miss them.
        registerSubscribers();
        // One RegisterEvent per registry; blocks are posted before items because the mod's block
        // items refer to their blocks.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.CHUNK_GENERATOR, BuiltInRegistries.BIOME_SOURCE)) {
            modBus.post(new RegisterEvent(registry));
        }
        container.configs().forEach(config -> System.out.println("Config " + config.type() + ": " + config.fileName()));
        System.out.println("Chunk generators: " + barrenIds(BuiltInRegistries.CHUNK_GENERATOR));
        System.out.println("Biome sources: " + barrenIds(BuiltInRegistries.BIOME_SOURCE));
        System.out.println("Items: " + barrenIds(BuiltInRegistries.ITEM));
        // For each block in the mod's namespace, prints its class, hardness, blast resistance and
        // fire values, and the dust colour when it is a ColoredFallingBlock.
        for (ResourceLocation id : barrenIds(BuiltInRegistries.BLOCK)) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            BlockState state = block.defaultBlockState();
            // Any position serves; the queries get a null level and only need a position and face
            // to call.
            BlockPos origin = new BlockPos(0, 64, 0);
            System.out.printf("Block %s: %s, strength %.1f/%.1f, fire spread %d, flammability %d%s, state %s%n", id,
                    block.getClass().getSimpleName(), block.properties().destroyTime(), block.properties().explosionResistance(),
                    block.getFireSpreadSpeed(state, null, origin, Direction.UP), block.getFlammability(state, null, origin, Direction.UP),
                    block instanceof ColoredFallingBlock falling
                            ? String.format(", falls, dust colour 0x%08X", falling.getDustColor(state, null, origin)) : "",
                    state);
        }
        // Every tab gets its own event, but only tabs the mod added entries to are printed.
        for (var tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = modBus.post(new BuildCreativeModeTabContentsEvent(tab));
            if (!event.entries().isEmpty()) {
                System.out.println("Creative tab " + tab.location() + ": " + event.entries());
            }
        }
        // Server start goes on the game bus after all registration, which is when the mod creates
        // its preset manager; presetManager throws before this.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        System.out.println("Preset manager: " + BarrenMod.presetManager().presetDirectory());
    }

    private static List<ResourceLocation> barrenIds(Registry<?> registry) {
        // Keeps only ids whose namespace is the mod id; the order is whatever the registry's key
        // set yields.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(BarrenMod.MOD_ID)).toList();
    }

    /** Registers the mod's @EventBusSubscriber classes on the bus each names, as the loader's scan does. */
    private void registerSubscribers() {
        try {
            // The root is where BarrenMod's classes were loaded from; class names are derived from
            // paths relative to it.
            Path root = Path.of(BarrenMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("net/pridevan/barren"))) {
                // Sorting the paths makes registration order the same on every run.
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                    // Turns a relative path into a binary name, for example
                    // net/pridevan/barren/Foo.class into net.pridevan.barren.Foo; nested classes
                    // keep their $ names.
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    // Loads without initializing, so reading the annotation runs no static
                    // initializers.
                    Class<?> type = Class.forName(name, false, GameHost.class.getClassLoader());
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    // Only subscribers declaring this mod id are registered; the bus they name
                    // picks modBus or the game bus.
                    if (subscriber != null && subscriber.modid().equals(BarrenMod.MOD_ID)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            // Checked failures are rethrown unchecked so main prints them like any other action
            // error.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Creates the overworld from the Barren preset (or a generator JSON file, or the dimensions the Create World screen
     * holds once the editor has opened it) and the seed, as the server does.
     */
    public void world(long seed, Path generatorFile) throws IOException {
        // A given file always wins and is parsed with ChunkGenerator.CODEC. Without one, the
        // Create World screen's selected overworld is used if editor has run, so edits made there
        // carry into the world. Otherwise the barren:barren preset's overworld generator is used.
        // getOrThrow turns any decode error into an exception.
        ChunkGenerator created = generatorFile == null && createWorld != null
                ? createWorld.getUiState().getSettings().selectedDimensions().overworld()
                : generatorFile == null
                ? registries.registryOrThrow(Registries.WORLD_PRESET).get(ResourceLocation.fromNamespaceAndPath("barren", "barren"))
                        .overworldGenerator(ops).getOrThrow()
                : ChunkGenerator.CODEC.parse(ops, JsonParser.parseString(Files.readString(generatorFile))).getOrThrow();
        startLevel(created, seed);
    }

    /**
     * Also callable directly with any generator, such as one built in a test.
     */
    public void startLevel(ChunkGenerator created, long seed) {
        generator = created;
        level = new ServerLevel(created, seed, registries.registryOrThrow(RegistryAccess.STRUCTURE_SET));
        // Commands are registered by posting the event on the game bus; the dispatcher the event
        // holds afterwards is kept.
        commands = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
        // Biomes are printed by their registry keys; a biome holder without a key would throw
        // here.
        System.out.println("World: seed " + seed + ", generator " + created.getClass().getSimpleName()
                + ", biome source " + created.getBiomeSource().getClass().getSimpleName()
                + ", biomes " + created.getBiomeSource().possibleBiomes().stream().map(holder -> holder.unwrapKey().orElseThrow().location()).toList()
                + ", structure sets " + level.structureState().possibleStructureSets().size());
    }

    /** Generates the chunk as the server does and prints each column's top block and height, then what was added. */
    public void chunk(int chunkX, int chunkZ) {
        // Snapshots every block of the 3 by 3 chunks around the target first, so that blocks
        // changed by getChunk in neighbouring chunks are counted too, not only those in the centre
        // chunk.
        Map<BlockPos, BlockState> before = new HashMap<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkAccess neighbour = level.fillChunk(new ChunkPos(chunkX + dx, chunkZ + dz));
                forEachBlock(neighbour, before::put);
            }
        }
        // Sizes before generation, so the sublists printed at the end hold only what this chunk
        // added.
        int entities = level.entities().size();
        int spawnCalls = level.naturalSpawnCalls().size();
        ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
        for (int z = 0; z < 16; z++) {
            StringBuilder row = new StringBuilder("z+" + z + ":");
            for (int x = 0; x < 16; x++) {
                // WORLD_SURFACE height is one above the top non-air block, so the top block sits
                // at height - 1: a height of 65 reads the block at y 64.
                int height = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                BlockState top = chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, height - 1, chunk.getPos().getMinBlockZ() + z));
                // Each column prints as " <height> <block path>;", sixteen per row.
                row.append(' ').append(height).append(' ').append(BuiltInRegistries.BLOCK.getKey(top.getBlock()).getPath()).append(';');
            }
            System.out.println(row);
        }
        // TreeMaps keep the printed counts sorted by block id.
        Map<String, Integer> added = new TreeMap<>();
        Map<String, Integer> removed = new TreeMap<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                forEachBlock(level.fillChunk(new ChunkPos(chunkX + dx, chunkZ + dz)), (pos, state) -> {
                    // Never null, since the same 9 chunks were snapshotted at the same positions.
                    BlockState old = before.get(pos);
                    // Compares blocks, not full states, so a change of properties alone, such as a
                    // rotated log, is not counted.
                    if (!old.getBlock().equals(state.getBlock())) {
                        // Each changed position adds one to its new block in added and one to its
                        // old block in removed.
                        added.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1, Integer::sum);
                        removed.merge(BuiltInRegistries.BLOCK.getKey(old.getBlock()).toString(), 1, Integer::sum);
                    }
                });
            }
        }
        System.out.println("Decoration placed: " + added);
        System.out.println("Decoration replaced: " + removed);
        System.out.println("Entities added: " + level.entities().subList(entities, level.entities().size()));
        System.out.println("Natural spawning: " + level.naturalSpawnCalls().subList(spawnCalls, level.naturalSpawnCalls().size()));
    }

    private static void forEachBlock(ChunkAccess chunk, java.util.function.BiConsumer<BlockPos, BlockState> action) {
        // Visits every position from the minimum build height up to, but not including, the
        // maximum, with y outermost; a 384-high chunk gives 16 × 16 × 384 = 98,304 calls.
        for (int y = chunk.getMinBuildHeight(); y < chunk.getMaxBuildHeight(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z);
                    action.accept(pos, chunk.getBlockState(pos));
                }
            }
        }
    }

    /** What the host asks the generator about one column, and the F3 lines there. */
    public void column(int x, int z) {
        // Heights the generator reports for the two worldgen heightmaps, before any chunk exists.
        for (Heightmap.Types type : List.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG)) {
            System.out.println("Base height " + type + ": " + generator.getBaseHeight(x, z, type, level, level.randomState()));
        }
        NoiseColumn column = generator.getBaseColumn(x, z, level, level.randomState());
        // Run-length encodes the base column: consecutive ys holding the same block become one
        // entry.
        List<String> runs = new ArrayList<>();
        BlockState run = null;
        int count = 0;
        // Runs one step past the top so the final run is flushed.
        for (int y = generator.getMinY(); y <= generator.getMinY() + generator.getGenDepth(); y++) {
            // The extra step gets a null state, which never extends a run and so forces the last
            // one out.
            BlockState state = y < generator.getMinY() + generator.getGenDepth() ? column.getBlock(y) : null;
            // Matches by block, so different states of one block share a run.
            if (state != null && run != null && state.getBlock() == run.getBlock()) {
                count++;
                continue;
            }
            // Air runs are not listed. Example: stone from y -64 to y 10 then air prints "stone
            // x75 to y10", since the run ends at y - 1 when y 11 breaks it.
            if (run != null && !run.isAir()) {
                runs.add(BuiltInRegistries.BLOCK.getKey(run.getBlock()).getPath() + " x" + count + " to y" + (y - 1));
            }
            run = state;
            count = 1;
        }
        System.out.println("Base column: " + String.join(", ", runs));
        System.out.println("Sea level " + generator.getSeaLevel() + ", minimum Y " + generator.getMinY() + ", depth " + generator.getGenDepth());
        // Biome and F3 lines are both taken at the worldgen surface height of the column.
        int height = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.randomState());
        System.out.println("Biome: " + level.getBiome(new BlockPos(x, height, z)).unwrapKey().orElseThrow().location());
        List<String> debug = new ArrayList<>();
        generator.addDebugScreenInfo(debug, level.randomState(), new BlockPos(x, height, z));
        System.out.println("F3: " + debug);
    }

    /** Fires RegisterPresetEditorsEvent as the client does, opens Create World on the Barren preset, then its Customize screen. */
    public void editor() {
        Map<ResourceKey<WorldPreset>, PresetEditor> editors = new HashMap<>();
        // Mod listeners fill the map with the preset editors they register.
        modBus.post(new RegisterPresetEditorsEvent(editors));
        System.out.println("Preset editors: " + editors.keySet().stream().map(ResourceKey::location).toList());
        ResourceKey<WorldPreset> barren = ResourceKey.create(Registries.WORLD_PRESET, ResourceLocation.fromNamespaceAndPath("barren", "barren"));
        // The Create World screen starts on the barren:barren preset's dimensions and is kept for
        // later world calls.
        createWorld = new CreateWorldScreen(new WorldCreationContext(registries,
                registries.registryOrThrow(Registries.WORLD_PRESET).get(barren.location()).createWorldDimensions(ops).getOrThrow()));
        // Create World is shown first so it is the screen the editor opens from; without a
        // registered editor for the preset it stays shown.
        Minecraft.getInstance().setScreen(createWorld);
        if (editors.containsKey(barren)) {
            Minecraft.getInstance().setScreen(editors.get(barren).createEditScreen(createWorld, createWorld.getUiState().getSettings()));
        }
        show();
    }

    private static Screen screen() {
        // Null when no screen is open; the screen actions then throw and main prints the
        // exception.
        return Minecraft.getInstance().screen;
    }

    /** Prints the current screen: its title, its widgets (edit boxes numbered for type), how often its render draws the background and the text it draws. */
    public void show() {
        Screen screen = screen();
        System.out.println("Screen: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            // Counts only edit boxes, in children order, so the #N shown matches the index that
            // type takes.
            int box = 0;
            for (AbstractWidget widget : screen.children()) {
                System.out.println("  " + (widget instanceof EditBox ? "#" + box++ + " " : "") + widget);
            }
            GuiGraphics graphics = new GuiGraphics();
            // The mouse is placed at (-1, -1) so that no widget is hovered; the partial tick is 0.
            screen.render(graphics, -1, -1, 0);
            System.out.println("  Background drawn " + graphics.backgrounds() + " time(s) this frame");
            graphics.drawn().forEach(text -> System.out.println("  Text " + text));
        }
    }

    /** Clicks the centre of the active button with that label. */
    public void click(String label) {
        Screen screen = screen();
        // Takes the first active, visible Button whose label matches exactly, and clicks its
        // centre: x 100 and width 150 give x 175.
        screen.children().stream().filter(widget -> widget instanceof Button && widget.active && widget.visible
                && widget.getMessage().getString().equals(label)).findFirst().ifPresentOrElse(
                button -> screen.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0),
                () -> System.out.println("No active button \"" + label + "\""));
    }

    /** Sets the Nth edit box's value, through its filter and maximum length, and prints what it holds. */
    public void type(int index, String text) {
        // The index counts only edit boxes, in children order; an index out of range throws.
        EditBox box = screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList().get(index);
        box.setValue(text);
        // Prints what the box kept, which can differ from the text typed once the filter and
        // length limit have applied.
        System.out.println("#" + index + " value \"" + box.getValue() + "\"");
    }

    /** Encodes the overworld generator as the world save does, then decodes it back. */
    public void save() {
        // Encodes with the registry-aware ops, as the save does, and prints the JSON
        // pretty-printed.
        JsonElement saved = ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow();
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(saved));
        ChunkGenerator loaded = ChunkGenerator.CODEC.parse(ops, saved).getOrThrow();
        // True only when both generators are BarrenDirectChunkGenerator and their configs are
        // equal; any other generator prints false.
        System.out.println("Decoded back: " + loaded.getClass().getSimpleName() + ", same config "
                + (loaded instanceof net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator barren
                && generator instanceof net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator original
                && barren.config().equals(original.config())));
    }

    /** Fires the spawn placement check N times, as natural spawning (or TYPE) would, and prints how many failed. */
    public void spawn(String[] words) {
        // Words: entity name, x, y, z, then optional tries (default 1) and a MobSpawnType name
        // (default NATURAL).
        EntityType<?> type = EntityType.BY_NAME.get(words[1]);
        BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        int tries = words.length > 5 ? Integer.parseInt(words[5]) : 1;
        MobSpawnType spawnType = words.length > 6 ? MobSpawnType.valueOf(words[6]) : MobSpawnType.NATURAL;
        // Seeded from the world seed once, so the tries draw different values but each spawn call
        // repeats the same sequence.
        RandomSource random = RandomSource.create(level.getSeed());
        int failed = 0;
        for (int i = 0; i < tries; i++) {
            MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(
                    new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos, random, true));
            // Counts the tries whose placement check result is false.
            failed += check.getPlacementCheckResult() ? 0 : 1;
        }
        System.out.println(type + " " + spawnType + " at " + pos + " in " + level.getBiome(pos).unwrapKey().orElseThrow().location()
                + ": " + failed + " of " + tries + " failed");
    }

    /** Sets the player who types commands: position and permission level (4, a singleplayer op, by default). */
    public void as(String[] words) {
        playerPosition = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        // Permission defaults to 4 when the fifth word is absent.
        playerPermission = words.length > 4 ? Integer.parseInt(words[4]) : 4;
        System.out.println("Player at " + playerPosition + ", permission level " + playerPermission);
    }

    private CommandSourceStack player() {
        // A new source each time, so the latest as settings apply; replies go to printReply.
        return new CommandSourceStack(GameHost::printReply, playerPosition, level, playerPermission);
    }

    /** Runs a typed command (without its slash) as the player: each reply as it comes, then the result or the error. */
    public void command(String input) {
        try {
            // Prints the int that execute returns; errors other than syntax errors reach main.
            System.out.println("Result: " + commands.execute(commands.parse(input, player())));
        } catch (CommandSyntaxException exception) {
            System.out.println("Error: " + exception.getMessage());
        }
    }

    private static void printReply(Component message) {
        // The colour is printed only when the reply's style sets one.
        System.out.println("Chat" + (message.getStyle().getColor() == null ? "" : " " + message.getStyle().getColor()) + ": " + message.getString());
        printEvents(message);
    }

    /** Prints each styled part of a reply: its text, the command its click suggests and its hover text. */
    private static void printEvents(Component part) {
        ClickEvent click = part.getStyle().getClickEvent();
        HoverEvent hover = part.getStyle().getHoverEvent();
        if (click != null || hover != null) {
            System.out.println("  " + part.getString() + (click == null ? "" : " click " + click.getAction() + " " + click.getValue())
                    + (hover == null ? "" : " hover \"" + hover.getValue(HoverEvent.Action.SHOW_TEXT).getString() + "\""));
        }
        part.getSiblings().forEach(GameHost::printEvents);
    }

    /** The completions the game offers for the typed command. */
    public void tab(String text) {
        // A leading slash is optional; join waits for the suggestions to complete before printing
        // them.
        System.out.println("Suggestions: " + commands.getCompletionSuggestions(
                commands.parse(text.startsWith("/") ? text.substring(1) : text, player())).join().getList());
    }
}

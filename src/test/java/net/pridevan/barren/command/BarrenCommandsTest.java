/*
 * Checks the /barren command tree by posting RegisterCommandsEvent into a private dispatcher and
 * executing typed commands as a source whose replies go into a list. startServer builds one shared
 * level on the default config with seed 42 and plans the canyon nearest the origin. The tests work
 * out each expected reply from the same generator and planners rather than from fixed strings.
 * Static state is built once for the class, while replies is an instance field, so it starts empty
 * in each test under JUnit's default per-test instances. Further tests cover failures, permission
 * levels and tab completion.
 */
package net.pridevan.barren.command;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.pridevan.barren.OtherGenerator;
import net.pridevan.barren.TestGame;
import net.pridevan.barren.worldgen.biome.BarrenBiomeSource;
import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.config.*;
import net.pridevan.barren.worldgen.ravine.CanyonRavinePlanner;
import net.pridevan.barren.worldgen.terrain.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs typed /barren commands through a dispatcher filled by RegisterCommandsEvent, as the server does. */
class BarrenCommandsTest {
    /**
     * Seed for every level here and for the canyon planner, so planned canyons match what the
     * commands find.
     */
    private static final long SEED = 42L;
    /**
     * Filled once in startServer and shared by every test.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static ServerLevel barren;
    private static BarrenDirectChunkGenerator generator;
    /**
     * The canyon nearest the origin, planned the same way the canyon commands are expected to find
     * it.
     */
    private static CanyonOwnerPlanner.CanyonOwner owner;
    /**
     * Receives every message sent to any source built by player.
     */
    private final List<Component> replies = new ArrayList<>();

    @BeforeAll
    static void startServer() {
        // Loading the mod registers its blocks and its @EventBusSubscriber classes on the game bus, where the server
        // fires RegisterCommandsEvent.
        TestGame.host();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
        barren = level(BarrenConfigDefaults.create());
        generator = (BarrenDirectChunkGenerator) barren.getChunkSource().getGenerator();
        // Searches around (0, 0) with the 16384-block radius that the failure messages name;
        // orElseThrow stops the class if the default config plans no canyon there.
        owner = new CanyonOwnerPlanner(SEED, generator.config().biomes().canyons()).findNearest(0, 0, 16384).orElseThrow();
    }

    private static ServerLevel level(BarrenWorldgenConfig config) {
        // One biome fills all three slots of the biome source; these tests read terrain from the
        // generator.
        Holder<Biome> biome = Holder.direct(new Biome());
        return level(new BarrenDirectChunkGenerator(new BarrenBiomeSource(biome, biome, biome), config));
    }

    private static ServerLevel level(ChunkGenerator chunkGenerator) {
        // ServerLevel takes structure sets, so they come from the data-pack registries.
        return new ServerLevel(chunkGenerator, SEED, RegistryAccess.fromDataPacks().registryOrThrow(RegistryAccess.STRUCTURE_SET));
    }

    private CommandSourceStack player(ServerLevel level, int permission) {
        // Output goes to replies, and the source stands at (0.5, 80, 0.5), the point that entrance
        // distances are measured from.
        return new CommandSourceStack(replies::add, new Vec3(0.5, 80.0, 0.5), level, permission);
    }

    private int run(String input) throws CommandSyntaxException {
        // Runs at permission level 4, the level these tests use for a gamemaster.
        return DISPATCHER.execute(input, player(barren, 4));
    }

    private List<String> texts() {
        return replies.stream().map(Component::getString).toList();
    }

    /** The suggested command of each clickable part of a reply, in order. */
    private static List<String> clicks(Component reply) {
        // Walks the reply and all nested siblings depth-first, keeping the click-event value of
        // each part that has one.
        return parts(reply).filter(part -> part.getStyle().getClickEvent() != null)
                .map(part -> part.getStyle().getClickEvent().getValue()).toList();
    }

    private static Stream<Component> parts(Component part) {
        return Stream.concat(Stream.of(part), part.getSiblings().stream().flatMap(BarrenCommandsTest::parts));
    }

    @Test
    void locateFindsEachTerrainFamilyAndOffersTeleportAbove() throws CommandSyntaxException {
        // Rocky_BARRENS checks that names match regardless of case; replies echo the name in lower
        // case.
        Map<String, TerrainKind> names = Map.of("desert_flats", TerrainKind.FLAT_DESERT, "dune_field", TerrainKind.DUNE_FIELD,
                "wind_scoured_flats", TerrainKind.WIND_SCOURED_FLATS, "dry_basin", TerrainKind.DRY_BASIN,
                "torn_flats", TerrainKind.TORN_FLATS, "Rocky_BARRENS", TerrainKind.ROCKY_BARRENS);
        for (Map.Entry<String, TerrainKind> name : names.entrySet()) {
            // Cleared each round so texts holds only this command's replies.
            replies.clear();
            assertEquals(1, run("barren locate " + name.getKey()));
            String lower = name.getKey().toLowerCase();
            // Takes every integer from the Located line in order: x, surface y, z, then the
            // distance. For example, Located dune_field at [300, 64, -400] (500 blocks away).
            // gives {300, 64, -400, 500}.
            int[] at = Pattern.compile("-?\\d+").matcher(texts().get(1)).results().mapToInt(m -> Integer.parseInt(m.group())).toArray();
            // Resamples the reported column to prove it really is the requested family.
            TerrainSample sample = generator.sampleTerrain(at[0], at[2]);
            assertEquals(name.getValue(), sample.terrainKind());
            // The distance is hypot of x and z from the world origin, rounded; for example, (300,
            // -400) gives 500.
            assertEquals(List.of("Searching for " + lower + "...", "Located " + lower + " at [" + at[0] + ", " + sample.surfaceHeight()
                    + ", " + at[2] + "] (" + Math.round(Math.hypot(at[0], at[2])) + " blocks away)."), texts());
            // The teleport suggestion lands 5 blocks above the reported surface.
            assertEquals(List.of("/tp @s " + at[0] + " " + (at[1] + 5) + " " + at[2]), clicks(replies.get(1)));
            assertEquals("Click to prepare teleport command", replies.get(1).getSiblings().getFirst().getStyle().getHoverEvent()
                    .getValue(HoverEvent.Action.SHOW_TEXT).getString());
        }
    }

    @Test
    void locateCanyonGivesThePlannedCentreWithSurfaceDiameterAndId() throws CommandSyntaxException {
        assertEquals(1, run("barren locate Canyon"));
        int x = (int) Math.round(owner.centerX());
        int z = (int) Math.round(owner.centerZ());
        int y = generator.sampleTerrain(x, z).surfaceHeight();
        // The reply gives the rounded centre with its surface height, the rounded diameter and the
        // hexadecimal id.
        assertEquals(List.of("Planned canyon center: [" + x + ", " + y + ", " + z + "] | diameter: " + Math.round(owner.diameter())
                + " blocks | ID: " + id()), texts());
        assertEquals(List.of("/tp @s " + x + " " + (y + 5) + " " + z), clicks(replies.getFirst()));
    }

    @Test
    void entrancesListsTheNearestEightAndReturnsTheCount() throws CommandSyntaxException {
        List<CanyonLayoutPlanner.Entrance> entrances = entrances();
        // More than eight entrances are needed for the listing to truncate.
        assertTrue(entrances.size() > 8);
        // The command returns the total count, not the eight it shows.
        assertEquals(entrances.size(), run("barren entrances"));
        assertEquals("Mapped " + entrances.size() + " entrances for canyon " + id() + ". Showing the nearest 8:", texts().getFirst());
        // The expected lines are the eight entrances nearest the source position (0.5, 0.5), in
        // distance order.
        assertEquals(entrances.stream().sorted(Comparator.comparingDouble(e -> Math.hypot(e.x() - 0.5, e.z() - 0.5))).limit(8)
                .map(e -> "#" + e.index() + " | width ~" + Math.round(e.width()) + " | route " + e.routeIndex() + " " + waypoint(e.x(), e.z()))
                .toList(), texts().subList(1, texts().size()));
        // Each line, including the header with no positions, offers one teleport per bracketed
        // position, in order.
        replies.forEach(line -> assertEquals(teleports(line.getString()), clicks(line)));
    }

    @Test
    void ravinesListsOneLinePerArmAndReturnsTheArmCount() throws CommandSyntaxException {
        var arms = new CanyonRavinePlanner(generator.config().biomes().canyons()).armsFor(owner, entrances());
        assertFalse(arms.isEmpty());
        assertEquals(arms.size(), run("barren ravines"));
        assertEquals("Canyon " + id() + ": " + arms.size() + " ravine arms from " + entrances().size() + " mapped entrances.",
                texts().getFirst());
        assertEquals(arms.stream().map(arm -> "Entrance #" + arm.entranceIndex() + " | length " + Math.round(arm.length()) + " | start "
                        + waypoint(arm.start()) + " middle " + waypoint(arm.route().get(arm.route().size() / 2)) + " end " + waypoint(arm.end()))
                .toList(), texts().subList(1, texts().size()).stream()
                .map(line -> line.replaceFirst(" \\| joined route points \\d+ \\| far end found (yes|NO)", "")).toList());
        replies.forEach(line -> assertEquals(teleports(line.getString()), clicks(line)));
    }

    private static List<CanyonLayoutPlanner.Entrance> entrances() {
        return new CanyonLayoutPlanner(generator.config().biomes().canyons()).planFor(owner).entrances();
    }

    private static String id() {
        // Unsigned hexadecimal, so a negative id prints without a sign; for example, -1 gives
        // ffffffffffffffff.
        return Long.toUnsignedString(owner.id(), 16);
    }

    /** A route point as the listings show it: rounded, at the teleport height five blocks above the surface. */
    private static String waypoint(CanyonRavinePlanner.RoutePoint point) {
        return waypoint(point.x(), point.z());
    }

    private static String waypoint(double x, double z) {
        // Math.round rounds halves up: 12.5 becomes 13, and -12.5 becomes -12.
        int blockX = (int) Math.round(x);
        int blockZ = (int) Math.round(z);
        return "[" + blockX + ", " + (generator.sampleTerrain(blockX, blockZ).surfaceHeight() + 5) + ", " + blockZ + "]";
    }

    /** The teleport command for each bracketed position shown in a line. */
    private static List<String> teleports(String line) {
        // Captures the text inside each pair of brackets; for example, [10, 70, -5] becomes /tp @s
        // 10 70 -5.
        return Pattern.compile("\\[([^]]*)]").matcher(line).results().map(m -> "/tp @s " + m.group(1).replace(", ", " ")).toList();
    }

    @Test
    void unknownNamesTargetsBeyondTheRadiusAndOtherGeneratorsFailInRed() throws CommandSyntaxException {
        // Sends the default config through JSON and sets the rocky barrens territory and canyon
        // spawn chances to zero, so the world has neither.
        JsonObject tree = JsonParser.parseString(BarrenConfigJson.toJson(BarrenConfigDefaults.create())).getAsJsonObject();
        JsonObject biomes = tree.getAsJsonObject("biomes");
        biomes.getAsJsonObject("rocky_barrens").getAsJsonObject("territory").addProperty("spawn_chance", 0.0);
        biomes.getAsJsonObject("canyons").addProperty("spawn_chance", 0.0);
        ServerLevel empty = level(BarrenConfigJson.fromJson(tree.toString()));
        // A level whose generator is not Barren's.
        ServerLevel other = level(new OtherGenerator(null));
        // An unknown family name returns 0.
        assertEquals(0, run("barren locate Oasis"));
        for (ServerLevel level : List.of(empty, other)) {
            for (String command : List.of("locate rocky_barrens", "locate canyon", "entrances", "ravines")) {
                assertEquals(0, DISPATCHER.execute("barren " + command, player(level, 4)));
            }
        }
        String locate = "This command can only locate terrain in a Barren-generated dimension.";
        String barrenOnly = "This command requires a Barren-generated dimension.";
        // Replies in order: one for the unknown name, two for the rocky barrens search in the
        // empty world, one each there for canyon, entrances and ravines, then four refusals from
        // the other generator. In those refusals, locate and the canyon listings use different
        // messages.
        assertEquals(List.of("Unknown Barren terrain family: oasis.", "Searching for rocky_barrens...",
                "Could not find rocky_barrens within 16384 blocks.", "No planned canyon center found within 16384 blocks.",
                "No canyon found nearby.", "No canyon found nearby.", locate, locate, barrenOnly, barrenOnly), texts());
        // Only the failure is red; the Searching line has no colour.
        assertEquals(ChatFormatting.RED, replies.getFirst().getStyle().getColor());
        assertNull(replies.get(1).getStyle().getColor());
    }

    @Test
    void onlyGamemastersHaveBarrenAndItNeedsASubcommand() throws CommandSyntaxException {
        CommandSourceStack member = player(barren, 1);
        // At level 1 the barren literal is not available, so parsing fails at position 0.
        CommandSyntaxException refused = assertThrows(CommandSyntaxException.class,
                () -> DISPATCHER.execute("barren locate canyon", member));
        assertEquals("Unknown or incomplete command at position 0: <--[HERE]", refused.getMessage());
        assertEquals(List.of(), suggestions("barren locate d", member));
        assertEquals(List.of(), suggestions("b", member));
        // Level 2 is enough to run it.
        assertEquals(1, DISPATCHER.execute("barren locate canyon", player(barren, 2)));
        // barren alone, or locate without a name, is an incomplete command.
        assertThrows(CommandSyntaxException.class, () -> run("barren"));
        assertThrows(CommandSyntaxException.class, () -> run("barren locate"));
        assertEquals(1, replies.size(), "only the gamemaster's locate replied");
    }

    @Test
    void tabSuggestsSubcommandsAndTerrainNames() {
        CommandSourceStack op = player(barren, 4);
        assertEquals(List.of("barren"), suggestions("bar", op));
        // Suggestions come back in alphabetical order.
        assertEquals(List.of("entrances", "locate", "ravines"), suggestions("barren ", op));
        // Only names that start with the typed prefix are offered.
        assertEquals(List.of("desert_flats", "dry_basin", "dune_field"), suggestions("barren locate d", op));
        assertEquals(List.of("canyon", "desert_flats", "dry_basin", "dune_field", "rocky_barrens", "torn_flats",
                "wind_scoured_flats"), suggestions("barren locate ", op));
    }

    private static List<String> suggestions(String input, CommandSourceStack source) {
        // join blocks until the suggestion future completes.
        return DISPATCHER.getCompletionSuggestions(DISPATCHER.parse(input, source)).join().getList();
    }
}

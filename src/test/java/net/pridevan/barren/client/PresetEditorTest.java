/*
 * Exercises the Barren preset editor end to end through real screen objects. Each test starts from
 * openEditor, which empties the preset folder, restores the built-in selection, posts the editor
 * registration event and opens Barren's edit screen over a Create World screen. Tests then act
 * only through the helpers: buttons are found by label, and edit boxes by position among the
 * current screen's children. Results are checked by rendering a frame and searching its text, or
 * by reading presets back from disk through the preset manager. The nested classes split the
 * ordinary jobs from branches and error paths, and resetGame restores the folder and selection so
 * no test sees another's files.
 */
package net.pridevan.barren.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;
import net.pridevan.barren.BarrenMod;
import net.pridevan.barren.TestGame;
import net.pridevan.barren.worldgen.config.BarrenPresetSelection;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** Drives the preset editor as the client does: Customize on Create World, then clicks, typing, the wheel and Esc. */
class PresetEditorTest {
    /**
     * Registries built from the data packs and shared by every test; the world preset, the Create
     * World context and the world codec round-trip all read from them.
     */
    private static final RegistryAccess REGISTRIES = RegistryAccess.fromDataPacks();
    /**
     * JSON ops that carry the registries, so codecs that refer to registry entries can encode and
     * decode; used both to build the preset's dimensions and to round-trip the chunk generator.
     */
    private static final RegistryOps<JsonElement> OPS = RegistryOps.create(JsonOps.INSTANCE, REGISTRIES);
    /**
     * Key of the barren:barren world preset, used to look up both the preset and its editor.
     */
    private static final ResourceKey<WorldPreset> BARREN =
            ResourceKey.create(Registries.WORLD_PRESET, ResourceLocation.fromNamespaceAndPath("barren", "barren"));

    /**
     * The preset manager's directory, read before each test so resetGame and the file assertions
     * target the same folder.
     */
    private Path presets;
    /**
     * The Create World screen the editor opens over; Done and Esc are expected to return to this
     * exact instance.
     */
    private CreateWorldScreen createWorld;

    /**
     * A fresh client session in the test game (the mod loaded once, its @EventBusSubscriber classes on the bus each
     * names): no presets on disk, the built-in selection, Create World on Barren and its Customize screen.
     */
    @BeforeEach
    void openEditor() throws IOException {
        // The mod bus of the already loaded test game, so editors register the way they do on the
        // client.
        IEventBus modBus = TestGame.host().modBus();
        presets = BarrenMod.presetManager().presetDirectory();
        // Emptying the folder and resetting the selection before the editor opens means row
        // positions and preset numbers start the same in every test.
        deleteAll(presets);
        BarrenPresetSelection.resetToBuiltInDefault();
        Map<ResourceKey<WorldPreset>, PresetEditor> editors = new HashMap<>();
        // The event fills this map. Barren's editor is only taken out after the post, so a missing
        // registration makes the get below return null and the call on it fail.
        modBus.post(new RegisterPresetEditorsEvent(editors));
        // Builds the dimensions from the Barren preset in the registry, so Create World starts
        // with that preset's overworld generator, which later tests compare against.
        createWorld = new CreateWorldScreen(new WorldCreationContext(REGISTRIES,
                REGISTRIES.registryOrThrow(Registries.WORLD_PRESET).get(BARREN.location()).createWorldDimensions(OPS).getOrThrow()));
        // Create World is shown first so that it is the screen the editor returns to.
        Minecraft.getInstance().setScreen(createWorld);
        // Opens the editor with Create World as its parent and Create World's current settings as
        // the starting point.
        Minecraft.getInstance().setScreen(editors.get(BARREN).createEditScreen(createWorld, createWorld.getUiState().getSettings()));
    }

    /** Leaves the game as loading left it: the built-in selection and only default.json. */
    @AfterEach
    void resetGame() throws IOException {
        BarrenPresetSelection.resetToBuiltInDefault();
        deleteAll(presets);
        // Runs after the deletion, so the folder is rebuilt from nothing and holds only what
        // initialize writes.
        BarrenMod.presetManager().initialize();
    }

    /**
     * Deletes a file or a whole directory tree, including the root itself; does nothing when the
     * path does not exist.
     */
    private static void deleteAll(Path path) throws IOException {
        if (Files.exists(path)) {
            try (var files = Files.walk(path)) {
                // Reverse order puts each entry before the directory that holds it, because
                // Files.delete refuses a non-empty directory. For example, presets/a.json goes
                // before presets.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    private static String title() {
        return screen().getTitle().getString();
    }

    /** Every line of text the current screen draws, as "x,y ... #colour: text". */
    private static String shown() {
        return String.join("\n", frame().drawn());
    }

    /** How many times the current screen draws the background in one frame. */
    private static int backgrounds() {
        return frame().backgrounds();
    }

    /** One frame of the current screen, as its render draws it. */
    private static GuiGraphics frame() {
        // A fresh GuiGraphics records one render, so each call to shown or backgrounds draws its
        // own frame of the current state.
        GuiGraphics graphics = new GuiGraphics();
        // The mouse at (-1, -1) is over no widget, so hover state cannot change what is drawn.
        screen().render(graphics, -1, -1, 0);
        return graphics;
    }

    private static Button button(String label) {
        // Takes the first Button whose label matches exactly; the error names the screen title to
        // show where the lookup failed.
        return screen().children().stream().filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("No button " + label + " on " + title()));
    }

    private static void click(String label) {
        AbstractWidget button = button(label);
        // Clicks the widget's centre with the left button and requires the screen to report the
        // click as handled. For example, a button at x 10 with width 100 is clicked at x 60.
        assertTrue(screen().mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0));
    }

    private static EditBox box(int index) {
        // Only EditBoxes are counted, in the order the screen lists its children, so an index is a
        // position on the current screen, not a field name.
        return screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList().get(index);
    }

    private static void type(int index, String text) {
        // Sets the text directly rather than sending keys, so nothing is saved until a button is
        // clicked.
        box(index).setValue(text);
    }

    /** Clicks the Nth row of the preset list (rows are 24 pixels from y 58). */
    private static void clickRow(int index) {
        // x 100 lands inside the list, and y 70 is 12 pixels into the first row. For example, row
        // 2 is clicked at y 118.
        screen().mouseClicked(100, 70 + 24 * index, 0);
    }

    private static BarrenWorldgenConfig saved(String presetId) throws IOException {
        // Reads the file back from disk, so assertions check what was saved, not what the screen
        // holds.
        return BarrenMod.presetManager().loadPreset(presetId);
    }

    @Nested
    class Jobs {
        @Test
        void openListsTheActivePresetAndShowsTheHighlightedOne() {
            assertEquals("Barren World Generation", title());
            // The check mark marks the preset that is active for world creation.
            assertTrue(shown().contains("#FFFFFF: ✓ Barren Default"));
            assertTrue(shown().contains("File: default.json"));
            assertTrue(shown().contains("#55FF55: Selected for world creation"));
            assertEquals("Barren Default", box(0).getValue());
            assertFalse(button("Select").active);
        }

        @Test
        void newPresetCreatesTheNextNumberedPresetAndHighlightsIt() throws IOException {
            // Each press creates and saves the next numbered file: preset1, then preset2.
            click("New Preset");
            click("New Preset");
            assertEquals("Preset 1", saved("preset1").name());
            assertEquals("Preset 2", saved("preset2").name());
            // The > prefix marks the highlighted row, which is now the newest preset.
            assertTrue(shown().contains("> Preset 2"));
            assertTrue(shown().contains("#55FF55: Created Preset 2."));
        }

        @Test
        void clickingARowHighlightsItButAnInvalidFileIsNeverHighlighted() throws IOException {
            // The JSON stops after a key, so this file cannot be parsed and is listed as invalid.
            Files.writeString(presets.resolve("broken.json"), "{\"version\": 5, \"name\": ");
            click("New Preset");
            assertTrue(shown().contains("#FF5555:   broken [Invalid]"));
            // The rows here are broken, Barren Default and Preset 1, in that order. Clicking row 1
            // moves the highlight from Preset 1 to default.
            clickRow(1);
            assertTrue(shown().contains("File: default.json"));
            // Row 0 is the invalid file, so the highlight stays on default.
            clickRow(0);
            assertTrue(shown().contains("File: default.json"));
        }

        @Test
        void theWheelScrollsALongList() {
            // Nine new presets plus default give ten rows.
            for (int i = 0; i < 9; i++) {
                click("New Preset");
            }
            // A negative vertical amount scrolls down, and the screen must report the wheel as
            // handled.
            assertTrue(screen().mouseScrolled(100, 100, 0, -10));
            assertFalse(shown().contains("Barren Default"));
            assertTrue(shown().contains("> Preset 9"));
            // After the scroll, default and preset1 are above the top, so row 0 is preset2.
            clickRow(0);
            assertTrue(shown().contains("File: preset2.json"));
        }

        @Test
        void selectMakesTheHighlightedPresetActive() {
            click("New Preset");
            // Select acts on the highlighted row, which is Preset 1 right after it is created.
            click("Select");
            assertEquals("preset1", BarrenPresetSelection.activePresetId());
            assertTrue(shown().contains("✓ Preset 1"));
            assertTrue(shown().contains("Preset 1 selected for world creation."));
            // Select turns inactive once the highlighted preset is the active one.
            assertFalse(button("Select").active);
        }

        @Test
        void renameSavesTheTypedName() throws IOException {
            click("New Preset");
            // Box 0 is the name field of the highlighted preset.
            type(0, "Dusty Flats");
            click("Rename");
            assertEquals("Dusty Flats", saved("preset1").name());
            assertTrue(shown().contains("Preset renamed to Dusty Flats."));
        }

        @Test
        void deleteAsksForConfirmationThenRemovesTheFile() {
            click("New Preset");
            // The first Delete only asks; the file stays until Confirm Delete.
            click("Delete");
            assertTrue(Files.exists(presets.resolve("preset1.json")));
            assertTrue(shown().contains("Press Confirm Delete to remove Preset 1."));
            click("Confirm Delete");
            assertFalse(Files.exists(presets.resolve("preset1.json")));
            // After deletion the highlight falls back to default.json, and Delete is inactive
            // there.
            assertTrue(shown().contains("File: default.json"));
            assertFalse(button("Delete").active);
        }

        @Test
        void openFolderAsksTheHostToOpenThePresetDirectory() {
            // TestGame.printed captures what the host prints while the click runs; the test host
            // reports the folder it was asked to open.
            assertEquals("Opening " + presets, TestGame.printed(() -> click("Open Folder")).strip());
        }

        @Test
        void generalApplyWritesTheEditedValues() throws IOException {
            click("New Preset");
            click("General");
            // The expected record below shows box 2 landing in the third field of GeneralSettings
            // and box 4 in the fifth.
            type(2, "40");
            type(4, "2048");
            // The toggle labelled Disabled is clicked once; the saved record shows the result as
            // false.
            click("Disabled");
            click("Apply");
            assertEquals(new BarrenWorldgenConfig.GeneralSettings(-64, 384, 40, 72.0, 2048, false), saved("preset1").general());
            // Apply saves and returns to the main editor screen.
            assertEquals("Barren World Generation", title());
        }

        @Test
        void biomeEditorPagesKeepEditsAndApplyWritesThem() throws IOException {
            click("New Preset");
            click("Biomes");
            // y 46 + 28 + 10 = 84 falls in the second row of the biome list, and the title check
            // shows that row is Dune Fields.
            screen().mouseClicked(100, 46 + 28 + 10, 0);
            click("Edit Selected");
            assertEquals("Dune Fields", title());
            type(1, "300");
            // Next > turns the page, so the same box indexes now hold other settings.
            click("Next >");
            assertEquals("Maximum height", box(0).getMessage().getString());
            type(5, "4");
            click("< Previous");
            // Going back shows 300 again, so edits survive paging.
            assertEquals("300", box(1).getValue());
            click("Apply");
            assertEquals("Barren Biomes", title());
            // One Apply saves the edits from both pages.
            assertEquals(300.0, saved("preset1").biomes().duneFields().ridgeSpacing());
            assertEquals(4, saved("preset1").biomes().duneFields().ridgeSearchRadius());
        }

        @Test
        void decorationsScrollToTheLowerFieldsAndApplyWritesThem() throws IOException {
            click("New Preset");
            click("Decorations");
            // Box 15 starts scrolled out of view.
            assertFalse(box(15).visible);
            // Scrolling down by 20 brings the lower fields in and pushes box 0 out.
            screen().mouseScrolled(320, 100, 0, -20);
            assertTrue(box(15).visible);
            assertFalse(box(0).visible);
            type(15, "0.5");
            click("Apply");
            assertEquals(0.5, saved("preset1").decorations().duneFieldBoulderChance());
        }

        @Test
        void advancedApplyWritesTheEditedValues() throws IOException {
            click("New Preset");
            click("Advanced");
            type(0, "2048");
            // Box 0 is the ridge cache size, which the advanced error message names.
            click("Shown");
            click("Apply");
            assertEquals(new BarrenWorldgenConfig.AdvancedSettings(2048, false), saved("preset1").advanced());
        }

        @Test
        void donePutsTheActivePresetIntoCreateWorldAndTheWorldFollowsIt() throws IOException {
            // The generator from before any change, kept to check that the biome source is reused.
            ChunkGenerator before = createWorld.getUiState().getSettings().selectedDimensions().overworld();
            click("New Preset");
            click("General");
            type(2, "40");
            click("Apply");
            // Select makes the edited preset active, and Done builds the world from the active
            // preset.
            click("Select");
            click("Done");
            assertSame(createWorld, screen());
            ChunkGenerator overworld = createWorld.getUiState().getSettings().selectedDimensions().overworld();
            // The new overworld generator carries exactly the config saved on disk.
            assertEquals(saved("preset1"), ((BarrenDirectChunkGenerator) overworld).config());
            // Only the config changes; the biome source is the same object as before.
            assertSame(before.getBiomeSource(), overworld.getBiomeSource());
            // The world is made from what the save holds.
            ChunkGenerator world = ChunkGenerator.CODEC.parse(OPS, ChunkGenerator.CODEC.encodeStart(OPS, overworld).getOrThrow()).getOrThrow();
            // A level on seed 42 with the data-pack structure sets, so the decoded generator can
            // build its random state.
            ServerLevel level = new ServerLevel(world, 42, REGISTRIES.registryOrThrow(RegistryAccess.STRUCTURE_SET));
            List<String> f3 = new ArrayList<>();
            world.addDebugScreenInfo(f3, level.randomState(), new BlockPos(0, 80, 0));
            // The sea level applied in General survives the encode and decode.
            assertEquals(40, world.getSeaLevel());
            assertTrue(f3.toString().contains("Barren preset: Preset 1 / version=5"), f3.toString());
        }
    }

    @Nested
    class BranchesAndErrors {
        @Test
        void escLeavesTheDimensionsAsTheyWere() {
            ChunkGenerator before = createWorld.getUiState().getSettings().selectedDimensions().overworld();
            click("New Preset");
            click("Select");
            // The key press this test calls Esc closes the editor without applying the new
            // selection.
            screen().keyPressed(256, 0, 0);
            assertSame(createWorld, screen());
            // The same overworld instance, so Esc left the dimensions alone even though the
            // selection changed.
            assertSame(before, createWorld.getUiState().getSettings().selectedDimensions().overworld());
        }

        @Test
        void anEmptyNameIsRefusedAndNothingIsSaved() throws IOException {
            click("New Preset");
            // Only spaces, which the editor refuses as an empty name.
            type(0, "   ");
            click("Rename");
            assertTrue(shown().contains("#FF5555: Preset name cannot be empty."));
            assertEquals("Preset 1", saved("preset1").name());
        }

        @Test
        void failuresSetBeforeARebuildAreShownAfterIt() throws IOException {
            click("New Preset");
            click("New Preset");
            // A JSON array parses as JSON but is not a preset object, so preset1 now fails to
            // load.
            Files.writeString(presets.resolve("preset1.json"), "[1, 2]");
            // Row 1 is the now invalid preset1, so the highlight stays on preset2 and the click's
            // rebuild shows the load error.
            clickRow(1);
            assertTrue(shown().contains("File: preset2.json"));
            // The line is cut to 100 characters, so only its start is independent of where the game lives.
            assertTrue(shown().contains("#FF5555: Invalid Barren configuration in " + presets.getRoot()));

            deleteAll(presets);
            // A plain file sits where the folder should be, so opening the folder fails and the
            // error names the path.
            Files.writeString(presets, "not a directory");
            click("Open Folder");
            assertTrue(shown().contains("#FF5555: " + presets));
        }

        @Test
        void badValuesShowTheirErrorAndSaveNothing() throws IOException {
            click("New Preset");
            BarrenWorldgenConfig created = saved("preset1");
            click("General");
            // A lone minus sign is not a whole number.
            type(2, "-");
            click("Apply");
            assertTrue(shown().contains("Sea level must contain a whole number."));
            // 9999 parses, but it is outside the allowed range.
            type(2, "9999");
            click("Apply");
            assertTrue(shown().contains("general.sea_level must be between -2032 and 2032."));
            click("Cancel");

            click("Biomes");
            // With no row clicked, Edit Selected opens the first biome entry, Biome Distribution.
            click("Edit Selected");
            type(0, "0");
            click("Apply");
            // A failed Apply keeps the editor open and shows its error.
            assertEquals("Biome Distribution", title());
            assertTrue(shown().contains("#FF5555: biomes.distribution.biome_scale must be between 0.01 and 100000.0."));
            click("Cancel");
            // Done leaves the biome list for the main editor.
            click("Done");

            click("Decorations");
            // An empty field is refused before any range check.
            type(1, "");
            click("Apply");
            assertTrue(shown().contains("Candidates per cell must not be empty."));
            click("Cancel");

            click("Advanced");
            type(0, "0");
            click("Apply");
            assertTrue(shown().contains("advanced.maximum_cached_dune_ridges must be between 32 and 16384."));
            // None of the failed Applies changed the saved preset.
            assertEquals(created, saved("preset1"));
        }

        @Test
        void everyScreenDrawsTheBackgroundOnceAFrame() {
            // Checked on the main editor, the biome list, a biome page and each section editor;
            // the title in the message names the screen that failed.
            assertEquals(1, backgrounds());
            click("New Preset");
            click("Biomes");
            assertEquals(1, backgrounds());
            click("Edit Selected");
            assertEquals(1, backgrounds());
            click("Cancel");
            click("Done");
            for (String section : List.of("General", "Decorations", "Advanced")) {
                click(section);
                assertEquals(1, backgrounds(), title());
                click("Cancel");
            }
        }

        @Test
        void decimalsBelowAThousandthOpenInTheirBoxesAndApplyAgain() throws IOException {
            click("New Preset");
            click("Decorations");
            // This value needs four decimals. The second Apply below has nothing typed, so it
            // writes the same value back only if the box showed every digit.
            type(15, "0.0005");
            click("Apply");
            click("Decorations");
            click("Apply");
            assertEquals("Barren World Generation", title());
            assertEquals(0.0005, saved("preset1").decorations().duneFieldBoulderChance());

            click("Biomes");
            // y 46 + 28 * 7 + 10 = 252 lands in the eighth biome row, which holds the canyon
            // settings.
            screen().mouseClicked(100, 46 + 28 * 7 + 10, 0);
            click("Edit Selected");
            type(3, "0.0005");
            click("Apply");
            // Reopened and applied unchanged, the value must come back the same.
            click("Edit Selected");
            click("Apply");
            assertEquals("Barren Biomes", title());
            assertEquals(0.0005, saved("preset1").biomes().canyons().spawnChance());
        }

        @Test
        void cancelAndEscSaveNothing() throws IOException {
            click("New Preset");
            BarrenWorldgenConfig created = saved("preset1");
            click("General");
            // Typed but cancelled; the advanced edit below is then dropped with Esc.
            type(2, "40");
            click("Cancel");
            assertEquals("Barren World Generation", title());
            click("Advanced");
            type(0, "2048");
            screen().keyPressed(256, 0, 0);
            assertEquals("Barren World Generation", title());
            assertEquals(created, saved("preset1"));
        }
    }
}

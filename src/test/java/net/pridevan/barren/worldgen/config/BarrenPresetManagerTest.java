/*
 * Tests BarrenPresetManager, which keeps preset JSON files under barren/presets in a temporary
 * game config directory. Preset ids are normalized from user input, and the active preset is held
 * in BarrenPresetSelection. That selection is static state reset through resetToBuiltInDefault, so
 * it is cleared before and after every test, and each test gets a new manager over a fresh
 * directory. The tests cover creating, listing, saving, selecting, exporting, importing and
 * deleting presets. They also check that failed operations leave both the files and the selection
 * unchanged, and that ids cannot escape the preset directory.
 */
package net.pridevan.barren.worldgen.config;

import static net.pridevan.barren.worldgen.config.ConfigTrees.edited;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.pridevan.barren.worldgen.config.BarrenPresetManager.PresetEntry;
import net.pridevan.barren.worldgen.config.BarrenPresetSelection.Selection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarrenPresetManagerTest {
    private static final BarrenWorldgenConfig DEFAULTS = BarrenConfigDefaults.create();
    /**
     * MESA and WIDE differ from the defaults only by name. They are built without validation by
     * editing the tree.
     */
    private static final BarrenWorldgenConfig MESA = edited(tree -> tree.addProperty("name", "Mesa"));
    private static final BarrenWorldgenConfig WIDE = edited(tree -> tree.addProperty("name", "Wide"));

    /**
     * JUnit injects a new directory for each test, before the setup method runs.
     */
    @TempDir
    Path gameConfig;
    private BarrenPresetManager manager;
    private Path presets;

    /**
     * Running on both sides keeps the static selection from leaking into other test classes as
     * well as between tests here.
     */
    @BeforeEach
    @AfterEach
    void resetSelection() {
        BarrenPresetSelection.resetToBuiltInDefault();
        manager = new BarrenPresetManager(gameConfig);
        // Every preset file of the manager lies directly in this directory, as <id>.json.
        presets = gameConfig.resolve("barren/presets");
    }

    @Test
    void presetsAreCreatedListedSavedSelectedExportedImportedAndDeleted() throws IOException {
        // initialize writes default.json containing the built-in defaults.
        manager.initialize();
        assertEquals(DEFAULTS, BarrenConfigJson.read(presets.resolve("default.json")));
        // The display name "Mesa" is stored under the lowercase id mesa.
        manager.createPreset("Mesa", MESA);
        assertEquals(MESA, manager.loadPreset("mesa"));
        // Entries are sorted by id. The display name comes from the config's name, and valid
        // entries carry an empty error list.
        assertEquals(List.of(
                new PresetEntry("default", "Barren Default", presets.resolve("default.json"), true, List.of()),
                new PresetEntry("mesa", "Mesa", presets.resolve("mesa.json"), true, List.of())), manager.listPresets());

        // savePreset overwrites an existing preset without complaint, unlike createPreset.
        manager.savePreset("mesa", WIDE);
        // Whitespace, upper case and the .json suffix are all normalized away, so this selects
        // mesa and returns its saved config.
        assertEquals(WIDE, manager.selectPreset(" MESA.json "));
        // The third component is false here, for a preset read from disk. It becomes true only in
        // the built-in fallback further down.
        assertEquals(new Selection("mesa", WIDE, false), manager.activeSelection());

        // The shared directory does not exist yet, so export must create it.
        Path exported = gameConfig.resolve("shared/wide.json");
        manager.exportPreset("mesa", exported);
        assertEquals(WIDE, BarrenConfigJson.read(exported));
        // Snake-case members, and no temporary file left beside the target.
        assertTrue(Files.readString(exported).contains("\"maximum_cached_dune_ridges\": 512"));
        // The directory holds only the target, so any temporary file used for the write is gone
        // afterwards.
        assertEquals(List.of(exported), Files.list(exported.getParent()).toList());
        assertEquals(WIDE, manager.importPreset(exported, "copy"));
        // The display-style id "Second" is selected under its normalized form, second.
        manager.importAndSelectPreset(exported, "Second");
        assertEquals(new Selection("second", WIDE, false), manager.activeSelection());
        assertTrue(manager.deletePreset("copy"));
        assertFalse(Files.exists(presets.resolve("copy.json")));

        // This overwrites default.json so that the reset has something to undo.
        manager.savePreset("default", MESA);
        manager.resetDefaultPreset();
        assertEquals(DEFAULTS, manager.loadDefault());
        // copy was deleted above, and the reset default is still listed.
        assertEquals(List.of("default", "mesa", "second"), manager.listPresets().stream().map(PresetEntry::id).toList());
    }

    @Test
    void malformedAndInvalidFilesAreListedAsInvalidWithTheirError() throws IOException {
        // No initialize call here, yet a default entry still appears in the listing below.
        Files.createDirectories(presets);
        Path broken = Files.writeString(presets.resolve("broken.json"), "{ \"version\": 5, ");
        Path future = Files.writeString(presets.resolve("future.json"),
                ConfigTrees.defaultTree().toString().replace("\"version\":5", "\"version\":7"));
        // Files without the .json suffix are left out of the listing.
        Files.writeString(presets.resolve("notes.txt"), "not a preset");

        List<PresetEntry> listed = manager.listPresets();
        assertEquals(List.of("broken", "default", "future"), listed.stream().map(PresetEntry::id).toList());
        PresetEntry b = listed.get(0);
        // An unparsable file has no name to read, so its display name falls back to the id. It
        // carries exactly one error, the one that read reported.
        assertTrue(!b.valid() && b.displayName().equals("broken") && b.errors().size() == 1
                && b.errors().get(0).startsWith("Could not parse Barren configuration file " + broken), b.toString());
        assertTrue(listed.get(1).valid());
        // A file that parses but fails validation reports the same message that read gives.
        assertEquals(List.of("Invalid Barren configuration in " + future
                + ": Config version 7 is newer than the supported version 5."), listed.get(2).errors());
    }

    @Test
    void createRefusesExistingIdsAndDeleteGuardsDefaultAndTheSelection() throws IOException {
        // The error message quotes the normalized id.
        manager.createPreset("mesa", MESA);
        assertEquals("A Barren preset named 'mesa' already exists.",
                assertThrows(IOException.class, () -> manager.createPreset("mesa", WIDE)).getMessage());
        // The id default is refused for creation too, even though initialize was never called.
        assertThrows(IOException.class, () -> manager.createPreset("default", MESA));
        // The refused create left the existing preset untouched.
        assertEquals(MESA, manager.loadPreset("mesa"));
        // All three spellings normalize to default.
        for (String id : List.of("default", "Default.json", " DEFAULT ")) {
            assertEquals("The default Barren preset cannot be deleted.",
                    assertThrows(IOException.class, () -> manager.deletePreset(id)).getMessage());
        }
        // An absent id is reported by returning false, not by an exception.
        assertFalse(manager.deletePreset("absent"));

        // A failed select, deleting another preset or resetting default keep the selection.
        manager.createPreset("other", WIDE);
        // mesa is selected so that the following operations can be shown to leave it active.
        manager.selectPreset("mesa");
        assertThrows(IOException.class, () -> manager.selectPreset("absent"));
        assertTrue(manager.deletePreset("other"));
        manager.resetDefaultPreset();
        assertEquals(new Selection("mesa", MESA, false), manager.activeSelection());

        // Deleting the active preset falls back to the built-in default.
        assertTrue(manager.deletePreset("Mesa"));
        // Here the third component is true: the selection is the built-in defaults, not a file.
        assertEquals(new Selection("default", DEFAULTS, true), manager.activeSelection());
        // With default active (read from disk), a reset re-selects the fresh defaults.
        manager.savePreset("default", MESA);
        // Default is now selected from disk, where it holds MESA's content.
        manager.selectDefaultPreset();
        manager.resetDefaultPreset();
        // Because default is active, the reset re-reads it, giving the fresh defaults with the
        // flag false.
        assertEquals(new Selection("default", DEFAULTS, false), manager.activeSelection());
    }

    @Test
    void importAndExportRefuseMissingOrUnreadableFilesWithoutSideEffects() throws IOException {
        manager.createPreset("mesa", MESA);
        // A null path is refused with a message before any file access.
        assertEquals("Imported preset path is missing.",
                assertThrows(IOException.class, () -> manager.importPreset(null, "x")).getMessage());
        // Valid JSON whose root is an array, which fails parsing of the configuration.
        Path bad = Files.writeString(gameConfig.resolve("bad.json"), "[]");
        manager.selectPreset("mesa");
        // The failed import must neither overwrite the existing mesa preset nor change the
        // selection.
        assertThrows(IOException.class, () -> manager.importAndSelectPreset(bad, "mesa"));
        assertEquals(new Selection("mesa", MESA, false), manager.activeSelection());
        assertEquals(MESA, manager.loadPreset("mesa"));

        assertEquals("Export destination path is missing.",
                assertThrows(IOException.class, () -> manager.exportPreset("mesa", null)).getMessage());
        Path out = gameConfig.resolve("out.json");
        // Exporting an unknown id passes on read's message for the file the id would occupy.
        assertEquals("Barren configuration file does not exist: " + presets.resolve("absent.json"),
                assertThrows(IOException.class, () -> manager.exportPreset("absent", out)).getMessage());
        // No output is created when the source cannot be read.
        assertFalse(Files.exists(out));
    }

    @Test
    void presetIdsAreNormalizedAndConfinedToThePresetDirectory() {
        // Trimmed, lowercased, and stripped of one .json suffix regardless of its case.
        assertEquals("my-preset", BarrenPresetManager.normalizePresetId(" My-Preset.JSON "));
        // 64 characters is the largest accepted length. The 65-character case below is rejected.
        assertEquals("x".repeat(64), BarrenPresetManager.normalizePresetId("x".repeat(64)));
        assertEquals(presets.resolve("dunes.json"), manager.presetPath("Dunes.json"));
        // The rejected ids are: empty, only blank, only the suffix, a leading underscore or
        // hyphen, a doubled suffix, an inner space, path separators, and over-long input.
        for (String bad : List.of("", "  ", ".json", "_x", "-x", "a.json.json", "a b", "../escape", "a/b", "x".repeat(65))) {
            IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                    () -> BarrenPresetManager.normalizePresetId(bad), bad);
            // The message contains an en dash, so only this prefix is compared.
            assertTrue(error.getMessage().startsWith("Preset identifiers must contain 1–64 lowercase letters"), bad);
        }
        assertEquals("Preset identifier must not be null.", assertThrows(IllegalArgumentException.class,
                () -> BarrenPresetManager.normalizePresetId(null)).getMessage());
        // The id check runs before any write, so a traversal attempt throws the argument exception
        // and creates no file.
        assertThrows(IllegalArgumentException.class, () -> manager.savePreset("../escape", MESA));
        assertFalse(Files.exists(gameConfig.resolve("barren/escape.json")));
    }
}

/*
 * Tests that BarrenConfigJson parses, migrates, reads and writes Barren configurations, and that
 * BarrenConfigValidator sorts problems into errors and warnings. Each case starts from the default
 * config's JSON tree from ConfigTrees, edits it, and then checks either the decoded config against
 * DEFAULTS or the exact message of the exception that is thrown. parseError and readError wrap
 * assertThrows, so every message check also requires the expected exception type:
 * IllegalArgumentException for text and IOException for files. Config comparisons rely on the
 * equals of BarrenWorldgenConfig and its nested settings.
 */
package net.pridevan.barren.worldgen.config;

import static net.pridevan.barren.worldgen.config.ConfigTrees.defaultTree;
import static net.pridevan.barren.worldgen.config.ConfigTrees.edited;
import static net.pridevan.barren.worldgen.config.ConfigTrees.section;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarrenConfigJsonTest {
    /**
     * Built once and shared by all tests, so no test may change it.
     */
    private static final BarrenWorldgenConfig DEFAULTS = BarrenConfigDefaults.create();

    @Test
    void olderVersionsAreMigratedFillingOnlyAbsentMembers() {
        // Version 1 has no advanced, decorations or canyons: all come back as the defaults.
        JsonObject v1 = defaultTree();
        // Version 1 predates every section that is removed below, so migration must add all of
        // them back.
        v1.addProperty("version", 1);
        v1.remove("advanced");
        v1.remove("decorations");
        section(v1, "biomes").remove("canyons");
        assertEquals(DEFAULTS, BarrenConfigJson.fromJson(v1.toString()));

        // Version 4: canyon members added in 5 are filled; values already there are kept.
        JsonObject v4 = defaultTree();
        // Written as the double 4.0. Unlike 2.5 in the next test, a whole-valued number is
        // accepted as version 4.
        v4.addProperty("version", 4.0);
        JsonObject canyons = section(v4, "biomes", "canyons");
        // This value and ravine_depth are already present in version 4, so migration must keep
        // them rather than overwrite them with defaults.
        canyons.addProperty("owner_grid_spacing", 5000);
        canyons.addProperty("ravine_depth", 40.0);
        // These two members are removed so that migration has to restore them.
        canyons.remove("floor_rise");
        canyons.remove("minimum_ravine_length");
        BarrenWorldgenConfig migrated = BarrenConfigJson.fromJson(v4.toString());
        // The first argument (5000) and the last (40.0) are the values set above. The removed
        // floor_rise and minimum_ravine_length must come back filled in.
        assertEquals(new BarrenWorldgenConfig.CanyonSettings(5000, 800.0, 2400.0, 0.35, 400.0, 430.0, 600.0, 30.0,
                52.0, 8.0, 59.0, 0.40, 400.0, 1100.0, 1.50, 40.0), migrated.biomes().canyons());
        // After migration the config reports the current version 5, not the version it was read
        // with.
        assertEquals(5, migrated.version());

        // A partial decorations section in version 2 is not completed, so validation fails.
        JsonObject v2 = defaultTree();
        v2.addProperty("version", 2);
        // The section exists but is empty. Migration only adds sections that are absent, so this
        // one stays empty and fails validation. contains is used because more decorations errors
        // may follow.
        v2.add("decorations", new JsonObject());
        assertTrue(parseError(v2.toString()).contains("decorations.candidates_per_cell must be between 1 and 32."));

        JsonObject badAdvanced = defaultTree();
        badAdvanced.addProperty("version", 1);
        // A non-object advanced in a version that would otherwise get it filled is rejected with a
        // type message before any other check runs.
        badAdvanced.addProperty("advanced", 3);
        assertEquals("advanced must be a JSON object.", parseError(badAdvanced.toString()));
    }

    @Test
    void badRootsVersionsAndFilesAreRefusedWithTheirMessages(@TempDir Path dir) throws IOException {
        // Input that is only whitespace counts as empty.
        assertEquals("Barren configuration JSON must not be empty.", parseError("  "));
        assertEquals("The root of a Barren configuration must be a JSON object.", parseError("[1]"));
        // Truncated JSON keeps a fixed prefix followed by the parser's own detail, which is not
        // pinned here.
        assertTrue(parseError("{\"version\": ").startsWith("Could not parse Barren configuration JSON: "));
        // Each key is text spliced in just after the root's opening brace. The first key adds
        // nothing, so version is absent. The messages begin with either "Configuration" or
        // "Config", and both spellings are pinned exactly.
        Map.of("", "Configuration version is missing.",
                "\"version\": 2.5,", "Configuration version must be a whole number.",
                "\"version\": 0,", "Config version must be at least 1.",
                "\"version\": 6,", "Config version 6 is newer than the supported version 5.").forEach((version, message) -> {
            JsonObject tree = defaultTree();
            // Removed so that only the spliced-in version member exists.
            tree.remove("version");
            // The brace is escaped because replaceFirst takes a regex. The first brace is always
            // the root object's. The third argument labels a failure with its case.
            assertEquals(message, parseError(tree.toString().replaceFirst("\\{", "{" + version)), version);
        });

        Path missing = dir.resolve("missing.json");
        assertEquals("Barren configuration file does not exist: " + missing, readError(missing));
        Path malformed = Files.writeString(dir.resolve("malformed.json"), "{ \"version\": 5,");
        assertTrue(readError(malformed).startsWith("Could not parse Barren configuration file " + malformed + ": "));
        // This works because JsonObject.toString writes compact JSON with no space after the
        // colon.
        Path future = Files.writeString(dir.resolve("future.json"), defaultTree().toString().replace("\"version\":5", "\"version\":9"));
        // read puts the validation message after "Invalid Barren configuration in <path>: ".
        assertEquals("Invalid Barren configuration in " + future + ": Config version 9 is newer than the supported version 5.",
                readError(future));

        // An invalid config is never written, and a file already there is left alone.
        Path target = dir.resolve("target.json");
        // A valid file is written first, so the refused write below has existing content that it
        // must not touch.
        BarrenConfigJson.write(target, DEFAULTS);
        BarrenWorldgenConfig unnamed = edited(tree -> tree.addProperty("name", " "));
        // write validates before touching the disk and reports the first error after a fixed
        // prefix.
        assertEquals("Refusing to write invalid Barren configuration: Preset name must not be empty.",
                assertThrows(IOException.class, () -> BarrenConfigJson.write(target, unnamed)).getMessage());
        // The earlier file still decodes to the defaults, which shows nothing was partly written.
        assertEquals(DEFAULTS, BarrenConfigJson.read(target));
    }

    @Test
    void validatorReportsErrorsByPathAndWarningsSeparately() {
        // The shipped defaults must produce neither errors nor warnings.
        BarrenConfigValidator.ValidationResult defaults = BarrenConfigValidator.validate(DEFAULTS);
        assertTrue(defaults.isValid() && defaults.warnings().isEmpty());
        assertEquals(List.of("Configuration is missing."), BarrenConfigValidator.validate(null).errors());
        // A missing top-level section stops the checks there.
        assertEquals(List.of("Preset name must not be empty.", "general is missing."), BarrenConfigValidator.validate(edited(tree -> {
            tree.addProperty("name", "");
            tree.add("general", JsonNull.INSTANCE);
            section(tree, "biomes").remove("canyons");
        })).errors());

        BarrenConfigValidator.ValidationResult broken = BarrenConfigValidator.validate(edited(tree -> {
            // The value 100 is below the lower bound of 256.
            section(tree, "general").addProperty("region_size", 100);
            // A height of 100 fails the multiple-of-16 rule. It also puts desert_base_height
            // outside the range, which is an error, and sea_level outside it, which is only a
            // warning.
            section(tree, "general").addProperty("world_height", 100);
            JsonObject canyons = section(tree, "biomes", "canyons");
            canyons.addProperty("minimum_diameter", 2000.0);
            canyons.addProperty("maximum_diameter", 1500.0);
            // Too small for the spacing rule once the maximum diameter is 1500.
            canyons.addProperty("owner_grid_spacing", 2200);
            // NaN can only be placed here because ConfigTrees' Gson serializes special
            // floating-point values.
            canyons.addProperty("spawn_chance", Double.NaN);
            section(tree, "biomes", "torn_flats").remove("territory");
            section(tree, "biomes", "desert_flats").remove("erosion");
            section(tree, "decorations").addProperty("minimum_driftwood_slabs", 5);
            section(tree, "decorations").addProperty("maximum_driftwood_slabs", 3);
            // A single value of 8 produces both an error (below 32) and a warning (below 128).
            section(tree, "advanced").addProperty("maximum_cached_dune_ridges", 8);
        }));
        // Errors come in the validator's fixed section order, not in the order of the edits above.
        // For example, torn_flats is edited before desert_flats, yet desert_flats is reported
        // first.
        assertEquals(List.of(
                "general.region_size must be between 256 and 65536.",
                "general.world_height must be divisible by 16.",
                "general.desert_base_height must be inside the world height range.",
                "desert_flats.erosion is missing.",
                "torn_flats.territory is missing.",
                "canyon diameter minimum/start must be lower than its maximum/end.",
                "canyons.spawn_chance must be a finite number.",
                "Canyon owner grid spacing must be at least maximum diameter plus twice the center jitter.",
                "decorations.minimum_driftwood_slabs must not exceed decorations.maximum_driftwood_slabs.",
                "advanced.maximum_cached_dune_ridges must be between 32 and 16384."), broken.errors());
        assertEquals(List.of("general.sea_level is outside the generated world height range.",
                "A dune ridge cache below 128 entries may reduce world-generation performance."), broken.warnings());

        // Warnings alone leave a config valid.
        BarrenConfigValidator.ValidationResult slow = BarrenConfigValidator.validate(
                edited(tree -> section(tree, "biomes", "dune_fields").addProperty("ridge_search_radius", 8)));
        // The errors are passed as the failure message, so a broken run shows why the config was
        // not valid.
        assertTrue(slow.isValid(), slow.errors().toString());
        assertEquals(List.of("A dune ridge search radius above 6 may noticeably reduce generation performance."),
                slow.warnings());
    }

    /**
     * Returns the message of the IllegalArgumentException that fromJson must throw. Any other
     * outcome fails the test.
     */
    private static String parseError(String json) {
        return assertThrows(IllegalArgumentException.class, () -> BarrenConfigJson.fromJson(json)).getMessage();
    }

    /**
     * Returns the message of the IOException that read must throw for the path.
     */
    private static String readError(Path path) {
        return assertThrows(IOException.class, () -> BarrenConfigJson.read(path)).getMessage();
    }
}

/*
 * Reads, writes and migrates the worldgen configuration as JSON. fromJson (for text) and read (for
 * files) parse to a tree and pass it to decodeConfiguration. That method upgrades a copy of the
 * tree step by step to CURRENT_VERSION, binds it with the shared Gson instance and then runs the
 * validator. toJson and write validate first, and write stages the output in a sibling temporary
 * file before moving it over the target. The string methods report failures as
 * IllegalArgumentException and the path methods as IOException.
 */
package net.pridevan.barren.worldgen.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class BarrenConfigJson {
    /**
     * Underscore naming turns camelCase fields such as maximumCachedDuneRidges into keys like
     * maximum_cached_dune_ridges, which are the spellings the migration steps look up.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private BarrenConfigJson() {
    }

    public static String toJson(BarrenWorldgenConfig configuration) {
        validateForWriting(configuration);
        return GSON.toJson(configuration);
    }

    /**
     * A null or blank string is rejected before parsing. Parse errors and Gson binding errors
     * (JsonParseException types) are wrapped in IllegalArgumentException, while migration and
     * validation errors already have that type and pass through unchanged.
     */
    public static BarrenWorldgenConfig fromJson(String json) {
        if (json == null || json.isBlank()) {
            throw new IllegalArgumentException("Barren configuration JSON must not be empty.");
        }

        try {
            JsonElement root = JsonParser.parseString(json);
            return decodeConfiguration(root);
        } catch (JsonParseException exception) {
            throw new IllegalArgumentException("Could not parse Barren configuration JSON: " + readableMessage(exception), exception);
        }
    }

    /**
     * Every failure becomes an IOException naming the path. The outer catch handles malformed JSON
     * and binding errors, and the inner one handles migration and validation errors.
     */
    public static BarrenWorldgenConfig read(Path path) throws IOException {
        if (path == null) {
            throw new IOException("Barren configuration path is missing.");
        }

        if (!Files.isRegularFile(path)) {
            throw new IOException("Barren configuration file does not exist: " + path);
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            try {
                return decodeConfiguration(root);
            } catch (IllegalArgumentException exception) {
                throw new IOException("Invalid Barren configuration in " + path + ": " + readableMessage(exception), exception);
            }
        } catch (JsonParseException exception) {
            throw new IOException("Could not parse Barren configuration file " + path + ": " + readableMessage(exception), exception);
        }
    }

    /**
     * Migration runs before binding so that keys added for older versions exist when Gson fills
     * the object, and validation runs last on the bound result.
     */
    private static BarrenWorldgenConfig decodeConfiguration(JsonElement root) {
        JsonObject migratedRoot = migrateConfiguration(root);
        BarrenWorldgenConfig configuration = GSON.fromJson(migratedRoot, BarrenWorldgenConfig.class);
        validateForReading(configuration);
        return configuration;
    }

    private static JsonObject migrateConfiguration(JsonElement root) {
        if (root == null || root.isJsonNull() || !root.isJsonObject()) {
            throw new IllegalArgumentException("The root of a Barren configuration must be a JSON object.");
        }

        // Works on a deep copy so that the migration steps never modify the caller's tree.
        JsonObject migrated = root.getAsJsonObject().deepCopy();
        int version = readVersion(migrated);
        if (version < 1) {
            throw new IllegalArgumentException("Config version must be at least 1.");
        }
        if (version > BarrenConfigDefaults.CURRENT_VERSION) {
            throw new IllegalArgumentException("Config version " + version
                    + " is newer than the supported version " + BarrenConfigDefaults.CURRENT_VERSION + ".");
        }

        // Each step rewrites the version member and returns the next number. A version 2 file, for
        // example, runs the 2-to-3, 3-to-4 and 4-to-5 steps and ends at version 5.
        while (version < BarrenConfigDefaults.CURRENT_VERSION) {
            version = switch (version) {
                case 1 -> migrateVersionOneToTwo(migrated);
                case 2 -> migrateVersionTwoToThree(migrated);
                case 3 -> migrateVersionThreeToFour(migrated);
                case 4 -> migrateVersionFourToFive(migrated);
                default -> throw new IllegalArgumentException("No migration path exists for Barren config version " + version + ".");
            };
        }
        return migrated;
    }

    /**
     * Fills only the advanced keys that are absent and keeps any value the file already has. It
     * fails if advanced exists but is not an object.
     */
    private static int migrateVersionOneToTwo(JsonObject root) {
        JsonObject advanced = getOrCreateObject(root, "advanced");
        BarrenWorldgenConfig.AdvancedSettings defaults = BarrenConfigDefaults.create().advanced();
        addIfMissing(advanced, "maximum_cached_dune_ridges",
                new JsonPrimitive(defaults.maximumCachedDuneRidges()));
        addIfMissing(advanced, "show_debug_information",
                new JsonPrimitive(defaults.showDebugInformation()));
        root.addProperty("version", 2);
        return 2;
    }

    /**
     * Adds the whole default decorations section only when the member is absent. A partial
     * decorations object is kept as written, without filling its missing keys.
     */
    private static int migrateVersionTwoToThree(JsonObject root) {
        if (!root.has("decorations")) {
            root.add("decorations", GSON.toJsonTree(BarrenConfigDefaults.create().decorations()));
        }
        root.addProperty("version", 3);
        return 3;
    }

    /**
     * Copies the default canyons section only when biomes has none, creating an empty biomes
     * object first if needed.
     */
    private static int migrateVersionThreeToFour(JsonObject root) {
        JsonObject biomes = getOrCreateObject(root, "biomes");
        if (!biomes.has("canyons")) {
            biomes.add("canyons", GSON.toJsonTree(BarrenConfigDefaults.create().biomes().canyons()));
        }
        root.addProperty("version", 4);
        return 4;
    }

    /**
     * Unlike the earlier steps, this one merges key by key, so existing canyon values survive.
     * Each of the eleven listed keys is taken from the serialized default canyons only when
     * absent.
     */
    private static int migrateVersionFourToFive(JsonObject root) {
        JsonObject canyon = getOrCreateObject(getOrCreateObject(root, "biomes"), "canyons");
        JsonObject defaults = GSON.toJsonTree(BarrenConfigDefaults.create().biomes().canyons()).getAsJsonObject();
        for (String name : new String[]{
                "minimum_entrance_spacing", "maximum_entrance_spacing",
                "minimum_corridor_half_width", "maximum_corridor_half_width",
                "floor_rise", "base_summit_height", "ravine_entrance_chance",
                "minimum_ravine_length", "maximum_ravine_length",
                "ravine_width_multiplier", "ravine_depth"}) {
            addIfMissing(canyon, name, defaults.get(name));
        }
        root.addProperty("version", 5);
        return 5;
    }

    /**
     * An absent member is created empty and attached to the parent, so later writes through the
     * returned object land in the tree. A member that is present but null or not an object is an
     * error that names it.
     */
    private static JsonObject getOrCreateObject(JsonObject parent, String memberName) {
        if (!parent.has(memberName)) {
            JsonObject created = new JsonObject();
            parent.add(memberName, created);
            return created;
        }
        JsonElement existing = parent.get(memberName);
        if (existing == null || existing.isJsonNull() || !existing.isJsonObject()) {
            throw new IllegalArgumentException(memberName + " must be a JSON object.");
        }
        return existing.getAsJsonObject();
    }

    /**
     * Presence is checked by key, so a member written as an explicit JSON null counts as present
     * and is not replaced.
     */
    private static void addIfMissing(JsonObject object, String memberName, JsonElement defaultValue) {
        if (!object.has(memberName)) {
            object.add(memberName, defaultValue);
        }
    }

    /**
     * Accepts only a JSON number with no fractional part. 3 returns 3. 3.5 is rejected because its
     * double value 3.5 differs from its int value 3. The string "3" is rejected because it is not
     * a number.
     */
    private static int readVersion(JsonObject root) {
        if (!root.has("version")) {
            throw new IllegalArgumentException("Configuration version is missing.");
        }

        JsonElement versionElement = root.get("version");
        if (versionElement == null || versionElement.isJsonNull() || !versionElement.isJsonPrimitive()) {
            throw new IllegalArgumentException("Configuration version must be a whole number.");
        }

        JsonPrimitive primitive = versionElement.getAsJsonPrimitive();
        if (!primitive.isNumber()) {
            throw new IllegalArgumentException("Configuration version must be a whole number.");
        }

        try {
            double decimalVersion = primitive.getAsDouble();
            int integerVersion = primitive.getAsInt();
            if (!Double.isFinite(decimalVersion) || decimalVersion != integerVersion) {
                throw new IllegalArgumentException("Configuration version must be a whole number.");
            }
            return integerVersion;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Configuration version must be a whole number.", exception);
        }
    }

    public static void write(Path path, BarrenWorldgenConfig configuration) throws IOException {
        if (path == null) {
            throw new IOException("Barren configuration path is missing.");
        }

        try {
            validateForWriting(configuration);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Refusing to write invalid Barren configuration: " + readableMessage(exception), exception);
        }

        // Normalising to an absolute path gives a bare file name such as barren.json a parent
        // directory to create and to hold the temporary file.
        Path absolutePath = path.toAbsolutePath().normalize();
        Path parent = absolutePath.getParent();
        if (parent == null) {
            throw new IOException("Barren configuration has no parent directory: " + absolutePath);
        }

        Files.createDirectories(parent);
        // The temporary file sits beside the target, for example barren.json.temporary, so the
        // final move stays within one directory.
        Path temporaryPath = parent.resolve(absolutePath.getFileName() + ".temporary");
        try {
            try (Writer writer = Files.newBufferedWriter(temporaryPath, StandardCharsets.UTF_8)) {
                // Serializes directly rather than through toJson, because validation has already
                // run above. The writer is closed before the move.
                GSON.toJson(configuration, writer);
            }
            moveTemporaryFile(temporaryPath, absolutePath);
        } finally {
            // After a successful move the temporary file no longer exists and this does nothing.
            // After a failure it removes the partial file.
            Files.deleteIfExists(temporaryPath);
        }
    }

    /**
     * All validator errors are joined into one message, so errors a and b read as "a; b".
     */
    private static void validateForReading(BarrenWorldgenConfig configuration) {
        var result = BarrenConfigValidator.validate(configuration);
        if (!result.isValid()) {
            throw new IllegalArgumentException(String.join("; ", result.errors()));
        }
    }

    /**
     * Runs the same check as validateForReading, before any JSON is produced, so toJson and write
     * never serialize a configuration that fails validation.
     */
    private static void validateForWriting(BarrenWorldgenConfig configuration) {
        var result = BarrenConfigValidator.validate(configuration);
        if (!result.isValid()) {
            throw new IllegalArgumentException(String.join("; ", result.errors()));
        }
    }

    /**
     * An atomic move replaces the target in one step. On file systems that reject ATOMIC_MOVE, a
     * plain replacing move is used instead.
     */
    private static void moveTemporaryFile(Path temporaryPath, Path destinationPath) throws IOException {
        try {
            Files.move(
                    temporaryPath,
                    destinationPath,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temporaryPath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Falls back to the exception's simple class name when it has no message, so the report never
     * reads "null" or stays blank.
     */
    private static String readableMessage(Exception exception) {
        String message = exception.getMessage();
        if (message == null || message.isBlank()) {
            return exception.getClass().getSimpleName();
        }
        return message;
    }
}

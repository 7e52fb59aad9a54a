package net.pridevan.barren.worldgen.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Owns the Barren preset directory.
 *
 * <p>Presets are loaded, saved, imported, exported and deleted through this class.</p>
 */
public final class BarrenPresetManager {
    private static final String BARREN_DIRECTORY = "barren";
    private static final String PRESET_DIRECTORY = "presets";
    private static final String JSON_EXTENSION = ".json";

    private static final String DEFAULT_PRESET_ID = "default";

    private final Path presetDirectory;

    /**
     * Creates a preset manager rooted in the supplied game-configuration directory.
     *
     * <p>Presets are stored under {@code barren/presets} inside that directory.</p>
     */
    public BarrenPresetManager(Path gameConfigDirectory) {
        if (gameConfigDirectory == null) {
            throw new IllegalArgumentException("Game config directory must not be null.");
        }

        // The directory is stored absolute and normalized so the startsWith check in
        // resolvePresetPath compares two paths in the same form; a relative or ".."-laden root
        // would not match a normalized child.
        presetDirectory = gameConfigDirectory
                .toAbsolutePath()
                .normalize()
                .resolve(BARREN_DIRECTORY)
                .resolve(PRESET_DIRECTORY);
    }

    /**
     * Creates the preset directory and writes {@code default.json} when it is absent.
     */
    public void initialize() throws IOException {
        Files.createDirectories(presetDirectory);

        Path defaultPreset = resolvePresetPath(DEFAULT_PRESET_ID);

        if (!Files.exists(defaultPreset)) {
            BarrenConfigJson.write(defaultPreset, BarrenConfigDefaults.create());
        }
    }

    /**
     * Lists all readable and invalid JSON presets without hiding malformed files.
     */
    public List<PresetEntry> listPresets() throws IOException {
        // initialize runs first, so default.json is written before listing whenever it is absent.
        initialize();

        List<PresetEntry> presets = new ArrayList<>();

        try (Stream<Path> paths = Files.list(presetDirectory)) {
            paths
                    .filter(Files::isRegularFile)
                    .filter(BarrenPresetManager::isJsonFile)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> presets.add(createPresetEntry(path)));
        }

        // Returns an unmodifiable copy, so callers cannot change the listing.
        return List.copyOf(presets);
    }

    /**
     * A file that fails to read with an IOException still gets an entry, marked invalid, with its
     * id as display name and the read message as its only error. The id is the file name minus
     * ".json" and is not passed through normalizePresetId.
     */
    private PresetEntry createPresetEntry(Path path) {
        String fileName = path.getFileName().toString();
        String presetId = removeJsonExtension(fileName);

        try {
            BarrenWorldgenConfig config = BarrenConfigJson.read(path);

            return new PresetEntry(
                    presetId,
                    config.name(),
                    path,
                    true,
                    List.of()
            );
        } catch (IOException exception) {
            return new PresetEntry(
                    presetId,
                    presetId,
                    path,
                    false,
                    List.of(exception.getMessage())
            );
        }
    }

    /**
     * Loads the preset represented by {@code presetId}.
     *
     * @param presetId a lower-case identifier such as {@code default}
     */
    public BarrenWorldgenConfig loadPreset(String presetId) throws IOException {
        initialize();

        Path path = resolvePresetPath(presetId);
        return BarrenConfigJson.read(path);
    }

    /**
     * Loads the default preset.
     */
    public BarrenWorldgenConfig loadDefault() throws IOException {
        return loadPreset(DEFAULT_PRESET_ID);
    }

    /**
     * Loads a preset and marks it as the active Barren terrain configuration.
     */
    public BarrenWorldgenConfig selectPreset(String presetId) throws IOException {
        // Normalized once so the id recorded in the selection has the same form deletePreset and
        // resetDefaultPreset compare against, e.g. " Default.JSON " is recorded as "default".
        String normalizedId = normalizePresetId(presetId);
        BarrenWorldgenConfig config = loadPreset(normalizedId);

        // Reached only after a successful read, so a failed load leaves the active selection
        // unchanged.
        BarrenPresetSelection.select(normalizedId, config);
        return config;
    }

    /**
     * Loads {@code default.json} and activates it.
     */
    public BarrenWorldgenConfig selectDefaultPreset() throws IOException {
        return selectPreset(DEFAULT_PRESET_ID);
    }

    /**
     * Activates an unsaved edited configuration.
     */
    public void selectEditedConfig(BarrenWorldgenConfig config) {
        BarrenPresetSelection.selectEdited(config);
    }

    /**
     * Restores the built-in defaults without changing files on disk.
     */
    public void selectBuiltInDefault() {
        BarrenPresetSelection.resetToBuiltInDefault();
    }

    public BarrenPresetSelection.Selection activeSelection() {
        return BarrenPresetSelection.activeSelection();
    }

    /**
     * Saves a preset through {@link BarrenConfigJson#write(Path, BarrenWorldgenConfig)}.
     */
    public void savePreset(String presetId, BarrenWorldgenConfig config) throws IOException {
        initialize();

        Path path = resolvePresetPath(presetId);
        BarrenConfigJson.write(path, config);
    }

    /**
     * Writes a new preset, refusing to overwrite an existing one.
     */
    public void createPreset(String presetId, BarrenWorldgenConfig config) throws IOException {
        initialize();

        Path path = resolvePresetPath(presetId);

        if (Files.exists(path)) {
            throw new IOException("A Barren preset named '" + presetId + "' already exists.");
        }

        BarrenConfigJson.write(path, config);
    }

    /**
     * Reads an external JSON file and saves it into a managed preset slot. Files that
     * fail to read are not written into the preset directory.
     */
    public BarrenWorldgenConfig importPreset(Path externalFile, String destinationPresetId) throws IOException {
        initialize();

        if (externalFile == null) {
            throw new IOException("Imported preset path is missing.");
        }

        Path source = externalFile.toAbsolutePath().normalize();
        // The read happens before anything is written, so an unreadable source throws without
        // touching the preset directory. savePreset then overwrites any existing preset with that
        // id, unlike createPreset.
        BarrenWorldgenConfig importedConfig = BarrenConfigJson.read(source);
        savePreset(destinationPresetId, importedConfig);
        return importedConfig;
    }

    /**
     * Imports an external preset into its managed slot and immediately makes it active.
     */
    public BarrenWorldgenConfig importAndSelectPreset(Path externalFile, String destinationPresetId) throws IOException {
        String normalizedId = normalizePresetId(destinationPresetId);
        // The already-normalized id is passed on so the saved file and the selection use the same
        // id.
        BarrenWorldgenConfig importedConfig = importPreset(externalFile, normalizedId);
        BarrenPresetSelection.select(normalizedId, importedConfig);
        return importedConfig;
    }

    /**
     * Exports a managed preset to an external selected destination.
     */
    public void exportPreset(String presetId, Path destinationFile) throws IOException {
        initialize();

        if (destinationFile == null) {
            throw new IOException("Export destination path is missing.");
        }

        BarrenWorldgenConfig config = loadPreset(presetId);
        // destinationFile is written as given; unlike preset ids, it is not resolved under the
        // preset directory.
        BarrenConfigJson.write(destinationFile, config);
    }

    /**
     * Deletes a non-default managed preset.
     */
    public boolean deletePreset(String presetId) throws IOException {
        String normalizedId = normalizePresetId(presetId);

        // Compared after normalization, so "Default.json" or " DEFAULT " is refused as well.
        if (normalizedId.equals(DEFAULT_PRESET_ID)) {
            throw new IOException("The default Barren preset cannot be deleted.");
        }

        Path path = resolvePresetPath(normalizedId);
        boolean deleted = Files.deleteIfExists(path);

        // The selection is reset only when a file was actually removed and it was the one active.
        if (deleted && BarrenPresetSelection.activePresetId().equals(normalizedId)) {
            BarrenPresetSelection.resetToBuiltInDefault();
        }

        return deleted;
    }
    /**
     * Recreates the built-in default preset defaults.
     */
    public void resetDefaultPreset() throws IOException {
        initialize();

        BarrenWorldgenConfig defaultConfig = BarrenConfigDefaults.create();
        BarrenConfigJson.write(resolvePresetPath(DEFAULT_PRESET_ID), defaultConfig);

        // The built-in selection also reports the id "default", so this also replaces a built-in
        // selection with one read from disk whose builtInDefault flag is false.
        if (BarrenPresetSelection.activePresetId().equals(DEFAULT_PRESET_ID)) {
            BarrenPresetSelection.select(DEFAULT_PRESET_ID, defaultConfig);
        }
    }

    public Path presetDirectory() {
        return presetDirectory;
    }

    public Path presetPath(String presetId) {
        return resolvePresetPath(presetId);
    }

    private Path resolvePresetPath(String presetId) {
        String normalizedId = normalizePresetId(presetId);
        // normalizePresetId allows no dots or separators, so the id cannot leave the directory;
        // the startsWith check throws IllegalArgumentException if the result ever lands outside
        // it.
        Path resolved = presetDirectory.resolve(normalizedId + JSON_EXTENSION).normalize();

        if (!resolved.startsWith(presetDirectory)) {
            throw new IllegalArgumentException("Preset path escaped the Barren preset directory.");
        }

        return resolved;
    }

    public static String normalizePresetId(String presetId) {
        if (presetId == null) {
            throw new IllegalArgumentException("Preset identifier must not be null.");
        }

        // Example: " My-Preset.JSON " becomes "my-preset.json", then "my-preset" below.
        String normalized = presetId.strip().toLowerCase(Locale.ROOT);

        if (normalized.endsWith(JSON_EXTENSION)) {
            // Only one ".json" suffix is removed: "a.json.json" becomes "a.json", which the
            // pattern below rejects because of the dot.
            normalized = removeJsonExtension(normalized);
        }

        // Rejects empty ids (including a bare ".json"), ids over 64 characters and ids starting
        // with "_" or "-".
        if (normalized.isEmpty()
                || normalized.length() > 64
                || !normalized.matches("[a-z0-9][a-z0-9_-]*")) {
            throw new IllegalArgumentException(
                    "Preset identifiers must contain 1–64 lowercase letters, numbers, "
                            + "underscores, or hyphens, and must begin with a letter or number."
            );
        }

        return normalized;
    }

    private static boolean isJsonFile(Path path) {
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(JSON_EXTENSION);
    }

    private static String removeJsonExtension(String fileName) {
        if (fileName.toLowerCase(Locale.ROOT).endsWith(JSON_EXTENSION)) {
            // The suffix test ignores case but the original characters are kept, so "A.JSON"
            // yields "A".
            return fileName.substring(0, fileName.length() - JSON_EXTENSION.length());
        }

        return fileName;
    }

    /**
     * Minimal preset metadata for listing presets.
     */
    public record PresetEntry(
            String id,
            String displayName,
            Path path,
            boolean valid,
            List<String> errors
    ) {
        public PresetEntry {
            // The errors list is copied unmodifiable; List.copyOf throws on a null list or a null
            // element.
            errors = List.copyOf(errors);
        }
    }
}

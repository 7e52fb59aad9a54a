/*
 * Holds the process-wide active terrain selection as one immutable Selection, swapped through an
 * atomic reference. Callers can replace it with a named preset, with an edited config under the id
 * "edited", or with a fresh built-in default. Readers get the id, config and built-in flag from
 * the same snapshot.
 */
package net.pridevan.barren.worldgen.config;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracks which Barren preset currently supplies fallback terrain settings.
 *
 * <p>Until a preset is selected, Barren uses built-in fallback values.</p>
 */
public final class BarrenPresetSelection {
    /**
     * Set at class load to a built-in default, and each write replaces the whole record. Read
     * activeSelection() once when the id and config must match, because separate activeConfig()
     * and activePresetId() calls can straddle another thread's set.
     */
    private static final AtomicReference<Selection> ACTIVE_SELECTION =
            new AtomicReference<>(createDefaultSelection());

    private BarrenPresetSelection() {
    }

    public static Selection activeSelection() {
        return ACTIVE_SELECTION.get();
    }

    public static BarrenWorldgenConfig activeConfig() {
        return activeSelection().config();
    }

    public static String activePresetId() {
        return activeSelection().presetId();
    }

    public static boolean isUsingBuiltInDefault() {
        return activeSelection().builtInDefault();
    }

    /**
     * Only trims the id. Unlike BarrenPresetManager.normalizePresetId, it does not lower-case the
     * id or strip .json, so " Foo " is stored as "Foo".
     */
    public static void select(String presetId, BarrenWorldgenConfig config) {
        String checkedPresetId = requirePresetId(presetId);
        BarrenWorldgenConfig checkedConfig = Objects.requireNonNull(
                config,
                "Selected Barren configuration cannot be null."
        );

        ACTIVE_SELECTION.set(new Selection(checkedPresetId, checkedConfig, false));
    }

    /**
     * Makes an unsaved edited configuration the active fallback.
     */
    public static void selectEdited(BarrenWorldgenConfig config) {
        BarrenWorldgenConfig checkedConfig = Objects.requireNonNull(
                config,
                "Edited Barren configuration cannot be null."
        );

        ACTIVE_SELECTION.set(new Selection("edited", checkedConfig, false));
    }

    public static void resetToBuiltInDefault() {
        ACTIVE_SELECTION.set(createDefaultSelection());
    }

    /**
     * Builds a new config from BarrenConfigDefaults on every reset. Its id "default" equals the
     * default preset file's id, so only builtInDefault tells the two apart.
     */
    private static Selection createDefaultSelection() {
        return new Selection(
                "default",
                BarrenConfigDefaults.create(),
                true
        );
    }

    private static String requirePresetId(String presetId) {
        Objects.requireNonNull(presetId, "Barren preset identifier cannot be null.");

        String normalized = presetId.trim();

        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("Barren preset identifier cannot be blank.");
        }

        return normalized;
    }

    public record Selection(String presetId, BarrenWorldgenConfig config, boolean builtInDefault) {
        public Selection {
            presetId = requirePresetId(presetId);
            config = Objects.requireNonNull(config, "Selected Barren configuration cannot be null.");
        }
    }
}

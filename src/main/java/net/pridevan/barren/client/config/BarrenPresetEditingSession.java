/*
 * Holds, in static fields shared by the config screens, the preset identifier and config being
 * edited. begin sets both, the screens read currentConfig and write through save, and clear resets
 * them. With no config set, reads fall back to the active selection. With no preset identifier,
 * save passes the config to selectEditedConfig instead of writing a preset.
 */
package net.pridevan.barren.client.config;

import java.io.IOException;
import java.util.Objects;

import net.pridevan.barren.BarrenMod;
import net.pridevan.barren.worldgen.config.BarrenPresetSelection;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/** Temporary preset-scoped configuration handoff between the editor and focused sections. */
public final class BarrenPresetEditingSession {
    private static String presetId;
    private static BarrenWorldgenConfig config;

    private BarrenPresetEditingSession() {
    }

    public static void begin(String selectedPresetId, BarrenWorldgenConfig selectedConfig) {
        presetId = Objects.requireNonNull(selectedPresetId, "Edited preset identifier cannot be null.");
        config = Objects.requireNonNull(selectedConfig, "Edited preset configuration cannot be null.");
    }

    public static BarrenWorldgenConfig currentConfig() {
        return config != null ? config : BarrenPresetSelection.activeConfig();
    }

    public static void save(BarrenWorldgenConfig editedConfig) {
        Objects.requireNonNull(editedConfig, "Edited configuration cannot be null.");
        if (presetId == null) {
            BarrenMod.presetManager().selectEditedConfig(editedConfig);
            config = editedConfig;
            return;
        }

        try {
            BarrenMod.presetManager().savePreset(presetId, editedConfig);
            config = editedConfig;
            // The preset is selected again only when the saved preset is the active one.
            if (BarrenPresetSelection.activePresetId().equals(presetId)) {
                BarrenMod.presetManager().selectPreset(presetId);
            }
        } catch (IOException exception) {
            // Converted so that the screens' IllegalArgumentException handlers show the message.
            throw new IllegalArgumentException(
                    exception.getMessage() == null
                            ? "Could not save the edited preset."
                            : exception.getMessage(),
                    exception);
        }
    }

    public static String presetId() {
        return presetId;
    }

    public static void clear() {
        presetId = null;
        config = null;
    }
}

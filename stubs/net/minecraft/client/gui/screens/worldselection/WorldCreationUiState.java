// Stand-in for the host's WorldCreationUiState (Minecraft 1.21.1 is not rebuilt here): the settings Create World holds.
package net.minecraft.client.gui.screens.worldselection;

public class WorldCreationUiState {
    private WorldCreationContext settings;

    public WorldCreationUiState(WorldCreationContext settings) {
        this.settings = settings;
    }

    public WorldCreationContext getSettings() {
        return settings;
    }

    public void updateDimensions(WorldCreationContext.DimensionsUpdater updater) {
        settings = settings.withDimensions(updater);
    }
}

// Stand-in for the host's CreateWorldScreen (Minecraft 1.21.1 is not rebuilt here): the screen and its choices.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Its tabs and buttons are the host's. */
public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState;

    public CreateWorldScreen(WorldCreationContext settings) {
        super(Component.literal("Create World"));
        this.uiState = new WorldCreationUiState(settings);
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }
}

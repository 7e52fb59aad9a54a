// Stand-in for the host's PresetEditor (Minecraft 1.21.1 is not rebuilt here): opens a world preset's Customize screen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public interface PresetEditor {
    Screen createEditScreen(CreateWorldScreen lastScreen, WorldCreationContext context);
}

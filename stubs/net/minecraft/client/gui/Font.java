// Stand-in for the host's Font (Minecraft 1.21.1 is not rebuilt here): glyphs and text widths are the host's.
package net.minecraft.client.gui;

public class Font {
}

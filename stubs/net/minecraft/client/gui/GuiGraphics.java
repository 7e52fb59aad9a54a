// Stand-in for the host's GuiGraphics (Minecraft 1.21.1 is not rebuilt here): records the text drawn, to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Fills are not recorded. While a scissor is on, text whose start point lies outside it is clipped away. */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private int[] scissor;
    private int backgrounds;

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        record(text, x, y, color, "");
        return x;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        record(text, x, y, color, " centred");
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        record(text, x, y, color, " wrapped at " + lineWidth);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        scissor = new int[] {minX, minY, maxX, maxY};
    }

    public void disableScissor() {
        scissor = null;
    }

    /** Counts the screen backgrounds (blur and menu background) drawn: once a frame is right, twice blurs and darkens twice. */
    public void drawBackground() {
        backgrounds++;
    }

    public int backgrounds() {
        return backgrounds;
    }

    private void record(Component text, int x, int y, int color, String how) {
        if (scissor == null || x >= scissor[0] && x < scissor[2] && y >= scissor[1] && y < scissor[3]) {
            drawn.add(String.format("%d,%d%s #%06X: %s", x, y, how, color & 0xFFFFFF, text.getString()));
        }
    }

    /** The text drawn so far, one line per call: position, colour and text. */
    public List<String> drawn() {
        return drawn;
    }
}

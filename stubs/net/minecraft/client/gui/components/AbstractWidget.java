// Stand-in for the host's AbstractWidget (Minecraft 1.21.1 is not rebuilt here): bounds, label, active, visible.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A left click inside an active, visible widget reaches it. */
public abstract class AbstractWidget {
    private final int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0
                || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        onClick(mouseX, mouseY);
        return true;
    }

    /** Focusing an edit box is the host's; only buttons act on a click here. */
    public void onClick(double mouseX, double mouseY) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " \"" + message.getString() + "\" " + x + "," + y + " " + width + "x" + height
                + (active ? "" : " inactive") + (visible ? "" : " hidden");
    }
}

// Stand-in for the host's EditBox (Minecraft 1.21.1 is not rebuilt here): a value, its filter and maximum length.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** The value passes the filter and is cut to the maximum length (32 until set). */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Text the filter refuses leaves the value as it was. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return super.toString() + " value \"" + value + "\"";
    }
}

// Stand-in for the host's Style (Minecraft 1.21.1 is not rebuilt here): colour, click and hover of chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting getColor, ClickEvent getClickEvent, HoverEvent getHoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, getClickEvent, getHoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(getColor, clickEvent, getHoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(getColor, getClickEvent, hoverEvent);
    }
}

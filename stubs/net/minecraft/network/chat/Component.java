// Stand-in for the host's Component (Minecraft 1.21.1 is not rebuilt here): chat text with siblings and a style.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String text();

    List<Component> getSiblings();

    Style getStyle();

    /** The text of this component and its siblings, without style. */
    default String getString() {
        StringBuilder builder = new StringBuilder(text());
        getSiblings().forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}

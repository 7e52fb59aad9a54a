// Stand-in for the host's ComponentUtils (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.network.chat;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static MutableComponent wrapInSquareBrackets(Component inner) {
        return Component.literal("[").append(inner).append("]");
    }
}

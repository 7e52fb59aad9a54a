// Stand-in for the host's Blender (Minecraft 1.21.1 is not rebuilt here): no blending with old chunks.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}

// Stand-in for the host's GenerationStep (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Carving {
        AIR, LIQUID
    }
}

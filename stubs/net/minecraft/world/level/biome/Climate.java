// Stand-in for the host's Climate (Minecraft 1.21.1 is not rebuilt here); this mod's biome source ignores the sampler.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
    }
}

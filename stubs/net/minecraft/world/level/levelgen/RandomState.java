// Stand-in for the host's RandomState (Minecraft 1.21.1 is not rebuilt here): the seeded noise state of a level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    public long seed() {
        return seed;
    }
}

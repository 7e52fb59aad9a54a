// Stand-in for the host's RandomSource (Minecraft 1.21.1 is not rebuilt here): a seeded random, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only five of the server RandomSource's methods, with no fork, setSeed, nextLong or
 * Gaussian draws.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }
        };
    }

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();
}

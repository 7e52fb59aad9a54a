/*
 * Plans up to two decorations per chunk on canyon floors, using only the world seed for
 * randomness. candidatesForChunk derives each candidate's column, kind and placement seed from
 * hash with a different salt per use, so the same seed and chunk always give the same list.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.ArrayList;
import java.util.List;

import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;

public final class CanyonDecorationPlanner {
    /**
     * Fixed number of tries per chunk; filtered tries are not replaced, so a chunk yields zero to
     * two candidates.
     */
    private static final int CANDIDATES_PER_CHUNK = 2;

    private final long worldSeed;
    private final TerrainSampler terrainSampler;

    public CanyonDecorationPlanner(long worldSeed, TerrainSampler terrainSampler) {
        this.worldSeed = worldSeed;
        this.terrainSampler = terrainSampler;
    }

    public List<DecorationCandidate> candidatesForChunk(int chunkX, int chunkZ) {
        List<DecorationCandidate> candidates = new ArrayList<>();

        for (int index = 0; index < CANDIDATES_PER_CHUNK; index++) {
            // Salts 1 and 2 give offsets 0 to 15 inside the chunk; for chunkX -1 the column lies
            // in -16 to -1.
            int x = (chunkX * 16) + (int) (unit(chunkX, chunkZ, index, 1) * 16.0D);
            int z = (chunkZ * 16) + (int) (unit(chunkX, chunkZ, index, 2) * 16.0D);

            TerrainSample sample = terrainSampler.sample(x, z);

            if (!sample.biomeId().equals("barren:canyon_floor")) {
                continue;
            }

            double roll = unit(chunkX, chunkZ, index, 3);
            // The roll splits into 78% stone, 18% driftwood and 4% boulder.
            DecorationKind kind = roll < 0.78D
                    ? DecorationKind.STONE_CLUSTER
                    : roll < 0.96D
                    ? DecorationKind.DRIFTWOOD_CLUSTER
                    : DecorationKind.BOULDER_CLUSTER;

            // A separate salt-5 roll drops 40% of stone picks, so stone ends up near 47% of
            // canyon-floor tries (0.78 × 0.6).
            if (kind == DecorationKind.STONE_CLUSTER && unit(chunkX, chunkZ, index, 5) < 0.40D) {
                continue;
            }

            // Salt 4 becomes the seed of the placer's RandomSource; strength and slope are fixed
            // at 1.0 and 0 here.
            candidates.add(new DecorationCandidate(
                    x,
                    sample.surfaceHeight(),
                    z,
                    kind,
                    sample.terrainKind(),
                    hash(chunkX, chunkZ, index, 4),
                    1.0D,
                    0
            ));
        }

        return List.copyOf(candidates);
    }

    // Uniform value in [0, 1) built from the top 53 bits of the hash.
    private double unit(int chunkX, int chunkZ, int index, int salt) {
        return (hash(chunkX, chunkZ, index, salt) >>> 11) * 0x1.0p-53D;
    }

    // Deterministic per-chunk hash, finished with a 64-bit avalanche mix.
    private long hash(int chunkX, int chunkZ, int index, int salt) {
        long value = worldSeed
                ^ ((long) chunkX * 341_873_128_712L)
                ^ ((long) chunkZ * 132_897_987_541L)
                ^ ((long) index * 42_317_861L)
                ^ ((long) salt * 71_892_317L);

        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;

        return value;
    }
}

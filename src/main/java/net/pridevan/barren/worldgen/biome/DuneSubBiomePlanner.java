/*
 * Labels a block position as dune slope, dune crest or interdune flat by where it falls within a
 * repeating period along the across-dunes axis.
 */
package net.pridevan.barren.worldgen.biome;

import net.pridevan.barren.worldgen.desert.DuneCoordinateSystem;

public final class DuneSubBiomePlanner {

    /**
     * Length in blocks of one slope, crest and flat cycle.
     */
    private static final double SUB_BIOME_WIDTH = 170.0;

    public String classify(
            int x,
            int z
    ) {
        double acrossDunes =
                DuneCoordinateSystem.acrossDunes(x, z);

        double localPosition =
                acrossDunes % SUB_BIOME_WIDTH;

        // Java's % keeps the sign of the dividend, so a negative remainder is shifted into [0,
        // 170): -10 becomes 160, which is an interdune flat.
        if (localPosition < 0.0) {
            localPosition += SUB_BIOME_WIDTH;
        }

        // The boundaries fall at 56.1 and 112.2 blocks, splitting the period into roughly equal
        // thirds.
        double firstBoundary =
                SUB_BIOME_WIDTH * 0.33;

        double secondBoundary =
                SUB_BIOME_WIDTH * 0.66;

        if (localPosition < firstBoundary) {
            return "dune_slope";
        }

        if (localPosition < secondBoundary) {
            return "dune_crest";
        }

        return "interdune_flat";
    }
}

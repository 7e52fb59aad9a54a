/*
 * Holds a terrain blend of a primary kind, a weighted secondary and two weighted overlays.
 */
package net.pridevan.barren.worldgen.biome;

import net.pridevan.barren.worldgen.terrain.TerrainKind;

public record BiomeSelection(
        TerrainKind primary,
        TerrainKind secondary,
        double secondaryWeight,
        TerrainKind firstOverlay,
        double firstOverlayWeight,
        TerrainKind secondOverlay,
        double secondOverlayWeight
) {
    /**
     * Two-kind form: both overlays repeat primary with weight 0.0, so they contribute nothing to
     * the blend.
     */
    public BiomeSelection(
            TerrainKind primary,
            TerrainKind secondary,
            double secondaryWeight
    ) {
        this(
                primary,
                secondary,
                secondaryWeight,
                primary,
                0.0,
                primary,
                0.0
        );
    }

    /**
     * Single-overlay form: the second overlay repeats primary with weight 0.0 and so has no
     * effect.
     */
    public BiomeSelection(
            TerrainKind primary,
            TerrainKind secondary,
            double secondaryWeight,
            TerrainKind overlay,
            double overlayWeight
    ) {
        this(
                primary,
                secondary,
                secondaryWeight,
                overlay,
                overlayWeight,
                primary,
                0.0
        );
    }
}

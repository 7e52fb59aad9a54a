package net.pridevan.barren.worldgen.terrain;

/**
 * Final computed terrain/biome data for one world column,
 * including the canyon and ravine values sampled for it.
 */
public record TerrainSample(
        int x,
        int z,
        String regionId,
        String biomeId,
        String subBiomeId,
        TerrainKind terrainKind,
        int surfaceHeight,
        int canyonGrassPatch,

        double canyonCorridorCenterDistance,
        double canyonWallSignedDistance,
        int canyonFloorY,
        double canyonMassTopY,
        double canyonMainMassInfluence,
        double canyonMinorMassHeight,
        boolean canyonMainMassVisible,
        double canyonMinorMassPeakHeight,
        double ravineFloorDistance,
        double ravineAlongDistance,
        double ravineEntryBlend,
        double canyonOutlineDistance,
        double ravineHalfWidth
) {
}

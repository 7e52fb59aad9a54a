/*
 * Immutable plan for one decoration: surface position, kind, terrain kind, random seed and two
 * further values.
 */
package net.pridevan.barren.worldgen.decoration;

import net.pridevan.barren.worldgen.terrain.TerrainKind;

public record DecorationCandidate(
        int x,
        int surfaceY,
        int z,
        DecorationKind kind,
        TerrainKind terrainKind,
        long placementSeed,
        double habitatStrength,
        int localSlope
) {
}

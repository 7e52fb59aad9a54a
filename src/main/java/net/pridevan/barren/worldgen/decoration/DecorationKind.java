/*
 * Decoration cluster kinds; DesertDecorationPlacer.place has one branch for each.
 */
package net.pridevan.barren.worldgen.decoration;

public enum DecorationKind {
    DRY_GRASS_CLUSTER,
    SHRUB_CLUSTER,
    STONE_CLUSTER,
    DRIFTWOOD_CLUSTER,
    PALM_GROVE,
    CACTUS_CLUSTER,
    DEAD_BUSH_CLUSTER,
    BOULDER_CLUSTER
}

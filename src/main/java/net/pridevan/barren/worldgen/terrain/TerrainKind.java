/*
 * Names the seven terrain categories a sampled column can be classified as.
 */
package net.pridevan.barren.worldgen.terrain;

public enum TerrainKind {
    DRY_BASIN,
    FLAT_DESERT,
    WIND_SCOURED_FLATS,
    DUNE_FIELD,
    TORN_FLATS,
    ROCKY_BARRENS,
    DUNE_SLACK
}

package net.pridevan.barren.worldgen.region;

/**
 * One square region from RegionPlanner. Bounds are inclusive.
 */
public record RegionDescriptor(String id, int minX, int minZ, int maxX, int maxZ) {
}

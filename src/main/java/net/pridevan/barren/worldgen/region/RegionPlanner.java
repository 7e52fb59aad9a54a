/*
 * Maps block coordinates onto a grid of equal square regions and describes the region that holds a
 * given column. The side length is set once at construction, from settings, from defaults or
 * directly, and must be positive.
 */
package net.pridevan.barren.worldgen.region;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class RegionPlanner {
    private final int regionSize;

    public RegionPlanner() {
        // This delegates to the settings constructor, so the default settings go through the same
        // null and size checks.
        this(BarrenConfigDefaults.create().general());
    }

    public RegionPlanner(BarrenWorldgenConfig.GeneralSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("General world settings cannot be null.");
        }

        if (settings.regionSize() <= 0) {
            throw new IllegalArgumentException("Region size must be greater than zero.");
        }

        this.regionSize = settings.regionSize();
    }

    public RegionPlanner(int regionSize) {
        if (regionSize <= 0) {
            throw new IllegalArgumentException("Region size must be greater than zero.");
        }

        this.regionSize = regionSize;
    }

    public RegionDescriptor regionAt(int x, int z) {
        // floorDiv rounds toward negative infinity. With size 1000, x = -1 falls in region -1,
        // which spans -1000 to -1 inclusive, not in region 0.
        int regionX = Math.floorDiv(x, regionSize);
        int regionZ = Math.floorDiv(z, regionSize);

        int minX = regionX * regionSize;
        int minZ = regionZ * regionSize;
        int maxX = minX + regionSize - 1;
        int maxZ = minZ + regionSize - 1;

        String regionId = "desert_" + regionX + "_" + regionZ;
        return new RegionDescriptor(regionId, minX, minZ, maxX, maxZ);
    }

    public int regionSize() {
        return regionSize;
    }
}

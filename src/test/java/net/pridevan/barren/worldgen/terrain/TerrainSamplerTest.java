/*
 * Checks that TerrainSampler gives each column its own coordinates, the region RegionPlanner
 * assigns it, a height inside the world and a biome/sub-biome pair that fits its terrain kind. It
 * also checks that the seed and the general settings change the output, and that a null config is
 * refused. A third test pins RegionPlanner's square regions, found by floor division. Every
 * sampler is built from the shared default config, which withGeneral copies with other general
 * settings.
 */
package net.pridevan.barren.worldgen.terrain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig.GeneralSettings;
import net.pridevan.barren.worldgen.region.RegionDescriptor;
import net.pridevan.barren.worldgen.region.RegionPlanner;
import org.junit.jupiter.api.Test;

class TerrainSamplerTest {
    private static final long SEED = 12345L;
    /**
     * Built once and shared; no test changes it, since withGeneral makes a new config instead.
     */
    private static final BarrenWorldgenConfig DEFAULTS = BarrenConfigDefaults.create();
    /** "biome/sub-biome" of plain desert columns, by terrain kind. */
    private static final Map<TerrainKind, Set<String>> PLAIN_IDS = Map.of(
            TerrainKind.DUNE_FIELD, Set.of("dune_field/dune_slope", "dune_field/dune_crest", "dune_field/interdune_flat"),
            TerrainKind.FLAT_DESERT, Set.of("desert_flats/open_flats"),
            TerrainKind.DUNE_SLACK, Set.of("dune_slack/dune_slack"),
            TerrainKind.WIND_SCOURED_FLATS, Set.of("wind_scoured_flats/wind_scoured"),
            TerrainKind.DRY_BASIN, Set.of("dry_basin/basin_floor"),
            TerrainKind.TORN_FLATS, Set.of("torn_flats/eroded_flats"),
            TerrainKind.ROCKY_BARRENS, Set.of("rocky_barrens/rocky_outcrops"));

    @Test
    void sampleGivesRegionBiomeKindAndHeightForEachColumn() {
        TerrainSampler sampler = new TerrainSampler(SEED, DEFAULTS);
        RegionPlanner regions = new RegionPlanner(DEFAULTS.general());
        Set<TerrainKind> kinds = EnumSet.noneOf(TerrainKind.class);
        // A 41 by 41 grid, 300 blocks apart, which is 1681 columns spread across many regions.
        for (int x = -6000; x <= 6000; x += 300) {
            for (int z = -6000; z <= 6000; z += 300) {
                TerrainSample sample = sampler.sample(x, z);
                // Joining x and z into one string checks both coordinates in a single assertion.
                assertEquals(x + "," + z, sample.x() + "," + sample.z());
                assertEquals(regions.regionAt(x, z).id(), sample.regionId());
                assertTrue(sample.surfaceHeight() > -64 && sample.surfaceHeight() < 320, sample.toString());
                String ids = sample.biomeId() + "/" + sample.subBiomeId();
                // Ids with the barren: prefix (canyon columns, for example) are left out; only
                // plain desert ids are checked against PLAIN_IDS.
                if (!ids.startsWith("barren:")) {
                    assertTrue(PLAIN_IDS.get(sample.terrainKind()).contains(ids), sample.toString());
                    kinds.add(sample.terrainKind());
                }
            }
        }
        // EnumSet.range follows enum declaration order, so every kind declared from DRY_BASIN
        // through ROCKY_BARRENS must turn up in some plain column.
        assertTrue(kinds.containsAll(EnumSet.range(TerrainKind.DRY_BASIN, TerrainKind.ROCKY_BARRENS)), kinds.toString());

        // The centre of a planned canyon is canyon floor or canyon rock, never plain desert.
        CanyonOwnerPlanner.CanyonOwner owner = new CanyonOwnerPlanner(SEED, DEFAULTS.biomes().canyons())
                .findNearest(0, 0, 16384).orElseThrow();
        // The owner's centre is a double, so it is rounded to the nearest block column.
        TerrainSample centre = sampler.sample((int) Math.round(owner.centerX()), (int) Math.round(owner.centerZ()));
        assertTrue(centre.biomeId().startsWith("barren:canyon") && centre.canyonOutlineDistance() > 0.0, centre.toString());
    }

    @Test
    void anotherSeedOrConfigGivesOtherTerrainAndNullConfigIsRefused() {
        GeneralSettings g = DEFAULTS.general();
        TerrainSampler base = new TerrainSampler(SEED, DEFAULTS);
        TerrainSampler otherSeed = new TerrainSampler(SEED + 1, DEFAULTS);
        TerrainSampler smallRegions = new TerrainSampler(SEED, withGeneral(new GeneralSettings(
                g.minimumY(), g.worldHeight(), g.seaLevel(), g.desertBaseHeight(), 512, true)));
        TerrainSampler raised = new TerrainSampler(SEED, withGeneral(new GeneralSettings(
                g.minimumY(), g.worldHeight(), g.seaLevel(), g.desertBaseHeight() + 10.0, g.regionSize(), true)));
        int otherHeights = 0;
        int otherKinds = 0;
        int plainColumns = 0;
        // 25 by 25 columns, 625 in all, so the thresholds below mean more than 100 heights and
        // more than 20 kinds changed with the seed.
        for (int x = -3000; x <= 3000; x += 250) {
            for (int z = -3000; z <= 3000; z += 250) {
                TerrainSample a = base.sample(x, z);
                TerrainSample b = otherSeed.sample(x, z);
                otherHeights += a.surfaceHeight() != b.surfaceHeight() ? 1 : 0;
                otherKinds += a.terrainKind() != b.terrainKind() ? 1 : 0;
                // Away from canyons and ravines a column is desert base height plus its field.
                if (a.canyonOutlineDistance() == Double.NEGATIVE_INFINITY && a.ravineEntryBlend() == 0.0) {
                    plainColumns++;
                    // raised differs only by desertBaseHeight + 10.0, so a plain column must rise
                    // by exactly 10 blocks.
                    assertEquals(a.surfaceHeight() + 10, raised.sample(x, z).surfaceHeight(), a.toString());
                }
            }
        }
        assertTrue(otherHeights > 100 && otherKinds > 20, otherHeights + " heights, " + otherKinds + " kinds differ");
        assertTrue(plainColumns > 100, "plain columns: " + plainColumns);

        // With the default region size (600, 600) stays in region 0,0, so that size must exceed
        // 600.
        assertEquals("desert_0_0", base.sample(600, 600).regionId());
        // With 512-block regions, floor(600 / 512) = 1 on both axes, giving desert_1_1.
        assertEquals("desert_1_1", smallRegions.sample(600, 600).regionId());

        assertEquals("Barren worldgen configuration must not be null.",
                assertThrows(IllegalArgumentException.class, () -> new TerrainSampler(SEED, null)).getMessage());
        // A region size of zero is refused when the sampler is built, with the same message
        // RegionPlanner uses.
        assertEquals("Region size must be greater than zero.", assertThrows(IllegalArgumentException.class,
                () -> new TerrainSampler(SEED, withGeneral(new GeneralSettings(-64, 384, 63, 72.0, 0, true)))).getMessage());
    }

    @Test
    void regionPlannerUsesFloorDivisionAndInclusiveBounds() {
        RegionPlanner planner = new RegionPlanner(512);
        // Bounds are inclusive, so 511 is the last column of region 0 and 512 starts region 1.
        assertEquals(new RegionDescriptor("desert_0_0", 0, 0, 511, 511), planner.regionAt(511, 511));
        assertEquals(new RegionDescriptor("desert_1_0", 512, 0, 1023, 511), planner.regionAt(512, 0));
        // Just across the origin is region -1, not a second region 0.
        assertEquals(new RegionDescriptor("desert_-1_-1", -512, -512, -1, -1), planner.regionAt(-1, -1));
        // floor(-513 / 512) = -2 and floor(-1025 / 512) = -3, so the bounds are -1024..-513 and
        // -1536..-1025.
        assertEquals(new RegionDescriptor("desert_-2_-3", -1024, -1536, -513, -1025), planner.regionAt(-513, -1025));
        // A negative size is refused just as zero is.
        assertThrows(IllegalArgumentException.class, () -> new RegionPlanner(-512));
        assertEquals("General world settings cannot be null.", assertThrows(IllegalArgumentException.class,
                () -> new RegionPlanner((GeneralSettings) null)).getMessage());
    }

    /**
     * Copies every part of DEFAULTS except the general settings, so a test varies only the values
     * it passes in.
     */
    private static BarrenWorldgenConfig withGeneral(GeneralSettings general) {
        return new BarrenWorldgenConfig(DEFAULTS.version(), DEFAULTS.name(), general, DEFAULTS.biomes(),
                DEFAULTS.decorations(), DEFAULTS.advanced());
    }
}

/*
 * Decides the terrain blend at a block position from seeded value noise and two territory fields.
 * A domain-warped mix of broad and detail noise yields a score that falls into one of three bands,
 * each blending a neighbouring pair of terrain kinds, running from dry basin through wind-scoured
 * flats and flat desert to dune field. select then attaches the Torn Flats and Rocky Barrens
 * territory weights as overlays. Output depends only on the seed, the settings and the
 * coordinates, so repeated calls for one position agree.
 */
package net.pridevan.barren.worldgen.biome;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.TerrainKind;

public final class DesertBiomeField {
    private final long worldSeed;
    private final BarrenWorldgenConfig.BiomeSettings biomeSettings;
    private final BarrenWorldgenConfig.BiomeDistributionSettings distributionSettings;
    private final TornFlatsTerritoryField tornFlatsTerritoryField;
    private final RockyBarrensTerritoryField rockyBarrensTerritoryField;

    /**
     * Uses the biome settings from the default configuration.
     */
    public DesertBiomeField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes());
    }

    public DesertBiomeField(
            long worldSeed,
            BarrenWorldgenConfig.BiomeSettings biomeSettings
    ) {
        // Each nested settings object read later is checked here, so a bad configuration fails at
        // construction instead of during generation.
        if (biomeSettings == null) {
            throw new IllegalArgumentException("Biome settings cannot be null.");
        }

        if (biomeSettings.distribution() == null) {
            throw new IllegalArgumentException(
                    "Biome distribution settings cannot be null."
            );
        }

        if (biomeSettings.tornFlats() == null
                || biomeSettings.tornFlats().territory() == null) {
            throw new IllegalArgumentException(
                    "Torn Flats territory settings cannot be null."
            );
        }

        if (biomeSettings.rockyBarrens() == null
                || biomeSettings.rockyBarrens().territory() == null) {
            throw new IllegalArgumentException(
                    "Rocky Barrens territory settings cannot be null."
            );
        }

        this.worldSeed = worldSeed;
        this.biomeSettings = biomeSettings;
        this.distributionSettings = biomeSettings.distribution();

        this.tornFlatsTerritoryField = new TornFlatsTerritoryField(
                worldSeed,
                biomeSettings.tornFlats().territory()
        );

        this.rockyBarrensTerritoryField = new RockyBarrensTerritoryField(
                worldSeed,
                biomeSettings.rockyBarrens().territory()
        );
    }

    /**
     * The overlay weights are passed through as sampled; nothing here weighs them against the base
     * blend or against each other.
     */
    public BiomeSelection select(
            int x,
            int z
    ) {
        BiomeSelection baseSelection = selectBaseTerrain(x, z);

        double tornWeight = this.tornFlatsTerritoryField.sampleWeight(x, z);
        double rockyWeight = this.rockyBarrensTerritoryField.sampleWeight(x, z);

        return new BiomeSelection(
                baseSelection.primary(),
                baseSelection.secondary(),
                baseSelection.secondaryWeight(),
                TerrainKind.TORN_FLATS,
                tornWeight,
                TerrainKind.ROCKY_BARRENS,
                rockyWeight
        );
    }

    private BiomeSelection selectBaseTerrain(
            int x,
            int z
    ) {
        // Two independent fields (salts 1000 and 1100) shift the sample point by up to
        // warpStrength blocks on each axis, which bends the band edges so they stop following the
        // noise grid.
        double warpX =
                valueNoise(x, z, this.distributionSettings.warpScale(), 1000)
                        * this.distributionSettings.warpStrength();

        double warpZ =
                valueNoise(x, z, this.distributionSettings.warpScale(), 1100)
                        * this.distributionSettings.warpStrength();

        double warpedX = x + warpX;
        double warpedZ = z + warpZ;

        double primaryNoise =
                valueNoise(
                        warpedX,
                        warpedZ,
                        this.distributionSettings.biomeScale(),
                        2000
                );

        double detailNoise =
                valueNoise(
                        warpedX,
                        warpedZ,
                        this.distributionSettings.detailScale(),
                        2100
                );

        // The weights sum to 1.0, so with both noises in [-1, 1] the score also stays in [-1, 1].
        double biomeScore =
                primaryNoise * 0.78
                        + detailNoise * 0.22;

        // Bands are tested lowest first, which relies on windTransitionStart not lying above
        // duneTransitionStart; if it did, the wind band could never be reached.
        if (biomeScore < this.distributionSettings.windTransitionStart()) {
            return selectBasinTerrain(biomeScore);
        }

        if (biomeScore < this.distributionSettings.duneTransitionStart()) {
            return selectWindTerrain(biomeScore);
        }

        return selectDuneTerrain(biomeScore);
    }

    /**
     * In each band the kind whose weight reaches 0.5 becomes primary and the other one secondary,
     * so the secondary weight never exceeds 0.5. With windWeight 0.7 the result is wind-scoured
     * flats primary and dry basin secondary at 0.3.
     */
    private BiomeSelection selectBasinTerrain(
            double biomeScore
    ) {
        double windWeight =
                smoothStep(
                        this.distributionSettings.basinTransitionStart(),
                        this.distributionSettings.basinTransitionEnd(),
                        biomeScore
                );

        if (windWeight >= 0.5) {
            return new BiomeSelection(
                    TerrainKind.WIND_SCOURED_FLATS,
                    TerrainKind.DRY_BASIN,
                    1.0 - windWeight
            );
        }

        return new BiomeSelection(
                TerrainKind.DRY_BASIN,
                TerrainKind.WIND_SCOURED_FLATS,
                windWeight
        );
    }

    private BiomeSelection selectWindTerrain(
            double biomeScore
    ) {
        double flatsWeight =
                smoothStep(
                        this.distributionSettings.windTransitionStart(),
                        this.distributionSettings.windTransitionEnd(),
                        biomeScore
                );

        if (flatsWeight >= 0.5) {
            return new BiomeSelection(
                    TerrainKind.FLAT_DESERT,
                    TerrainKind.WIND_SCOURED_FLATS,
                    1.0 - flatsWeight
            );
        }

        return new BiomeSelection(
                TerrainKind.WIND_SCOURED_FLATS,
                TerrainKind.FLAT_DESERT,
                flatsWeight
        );
    }

    private BiomeSelection selectDuneTerrain(
            double biomeScore
    ) {
        // Flat desert stays primary until duneWeight reaches 0.5, partway between
        // duneTransitionStart and duneTransitionEnd.
        double duneWeight =
                smoothStep(
                        this.distributionSettings.duneTransitionStart(),
                        this.distributionSettings.duneTransitionEnd(),
                        biomeScore
                );

        if (duneWeight >= 0.5) {
            return new BiomeSelection(
                    TerrainKind.DUNE_FIELD,
                    TerrainKind.FLAT_DESERT,
                    1.0 - duneWeight
            );
        }

        return new BiomeSelection(
                TerrainKind.FLAT_DESERT,
                TerrainKind.DUNE_FIELD,
                duneWeight
        );
    }

    public BarrenWorldgenConfig.BiomeSettings biomeSettings() {
        return this.biomeSettings;
    }

    public BarrenWorldgenConfig.BiomeDistributionSettings distributionSettings() {
        return this.distributionSettings;
    }

    /**
     * Random values at the four corners of the grid cell that holds the scaled point are blended
     * bilinearly, giving a result in [-1, 1] that is continuous across cell edges.
     */
    private double valueNoise(
            double x,
            double z,
            double scale,
            long salt
    ) {
        double scaledX = x / scale;
        double scaledZ = z / scale;

        // floor rather than a plain cast keeps negative coordinates in the right cell: -0.5 falls
        // in cell -1 with a local offset of 0.5.
        int cellX = (int) Math.floor(scaledX);
        int cellZ = (int) Math.floor(scaledZ);

        double localX = scaledX - cellX;
        double localZ = scaledZ - cellZ;

        // The quintic easing has zero slope at 0 and 1, which hides the grid seams; a local offset
        // of 0.5 stays 0.5.
        double smoothX = smootherStep(localX);
        double smoothZ = smootherStep(localZ);

        double bottomLeft = randomValue(cellX, cellZ, salt);
        double bottomRight = randomValue(cellX + 1, cellZ, salt);
        double topLeft = randomValue(cellX, cellZ + 1, salt);
        double topRight = randomValue(cellX + 1, cellZ + 1, salt);

        double bottom = lerp(bottomLeft, bottomRight, smoothX);
        double top = lerp(topLeft, topRight, smoothX);

        return lerp(bottom, top, smoothZ);
    }

    /**
     * Hashes seed, cell and salt into a value in [-1, 1); the same inputs always give the same
     * value, and different salts give unrelated fields over one grid.
     */
    private double randomValue(
            int x,
            int z,
            long salt
    ) {
        long value = this.worldSeed;
        value ^= (long) x * 341873128712L;
        value ^= (long) z * 132897987541L;
        value ^= salt * 42317861L;

        value = mix(value);

        // The low 53 bits divided by 2^53 give a double in [0, 1) in which every step is exactly
        // representable.
        double normalized =
                (value & 0x1FFFFFFFFFFFFFL) / (double) 0x20000000000000L;

        return normalized * 2.0 - 1.0;
    }

    /**
     * Hermite easing between two thresholds: with minimum 0.2, maximum 0.4 and value 0.3,
     * normalized is 0.5 and the result is 0.5, while values outside the range clamp to 0 or 1.
     */
    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        // Equal thresholds would divide by zero, so they act as a hard step: 0 below, 1 at or
        // above.
        if (minimum == maximum) {
            return value < minimum ? 0.0 : 1.0;
        }

        double normalized = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);

        return normalized * normalized * (3.0 - 2.0 * normalized);
    }

    private static double smootherStep(double value) {
        double clamped = clamp(value, 0.0, 1.0);

        return clamped * clamped * clamped
                * (clamped * (clamped * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(
            double start,
            double end,
            double progress
    ) {
        return start + (end - start) * progress;
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Shift-xor and multiply rounds spread every input bit across the output, so neighbouring
     * cells hash to unrelated values.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;

        return value;
    }
}

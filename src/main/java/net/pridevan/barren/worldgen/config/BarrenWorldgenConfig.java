/*
 * Defines the immutable, nested value tree for one Barren preset: a version and a display name
 * over general, biome, decoration and advanced groups. BarrenPresetManager reads and writes whole
 * trees through BarrenConfigJson and shows name() in its preset listing. BarrenPresetSelection
 * stores one tree as the active config. No record here has a compact constructor, so every value
 * is kept as given, including nulls and minimums above maximums. Components are positional, so
 * adding or reordering one changes every canonical constructor call.
 */
package net.pridevan.barren.worldgen.config;

/**
 * Root Barren configuration stored independently for each preset file.
 */
public record BarrenWorldgenConfig(
        int version,
        String name,
        GeneralSettings general,
        BiomeSettings biomes,
        DecorationSettings decorations,
        AdvancedSettings advanced
) {
    /**
     * Nothing in this record relates seaLevel or desertBaseHeight to minimumY or worldHeight. Each
     * int and double is stored without checks.
     */
    public record GeneralSettings(
            int minimumY,
            int worldHeight,
            int seaLevel,
            double desertBaseHeight,
            int regionSize,
            boolean disableVanillaStructures
    ) {
    }

    /**
     * Holds the shared distribution plus one settings record per biome. Each biome has its own
     * record type, so biomes whose fields share names are still distinct types.
     */
    public record BiomeSettings(
            BiomeDistributionSettings distribution,
            DuneSettings duneFields,
            DesertFlatsSettings desertFlats,
            WindScouredFlatsSettings windScouredFlats,
            DryBasinSettings dryBasins,
            TornFlatsSettings tornFlats,
            RockyBarrensSettings rockyBarrens,
            CanyonSettings canyons
    ) {
    }

    /**
     * Each transition is held as a separate start and end double. The record does not require
     * start to be below end, so a config with start 0.6 and end 0.4 is accepted unchanged.
     */
    public record BiomeDistributionSettings(
            double biomeScale,
            double detailScale,
            double warpScale,
            double warpStrength,
            double basinTransitionStart,
            double basinTransitionEnd,
            double windTransitionStart,
            double windTransitionEnd,
            double duneTransitionStart,
            double duneTransitionEnd
    ) {
    }

    /**
     * This is the largest group and is mostly doubles, with ridgeSearchRadius the only int. It is
     * the only record that nests DetailMaskSettings, DuneSurfaceDetailSettings and
     * InterduneSettings.
     */
    public record DuneSettings(
            double directionDegrees,
            double ridgeSpacing,
            double horizontalControlSpacing,
            double heightControlSpacing,
            double widthControlSpacing,
            double horizontalVariation,
            double minimumHeight,
            double maximumHeight,
            double minimumHalfWidth,
            double maximumHalfWidth,
            double twistControlSpacing,
            double twistVariation,
            int ridgeSearchRadius,
            double crestOffsetFraction,
            double intersectionSmoothing,
            double sweepControlSpacing,
            double maximumSweepOffset,
            double crestSideChangeDistance,
            double crestShiftStrength,
            DetailMaskSettings detailMask,
            DuneSurfaceDetailSettings surfaceDetail,
            InterduneSettings interdune
    ) {
    }

    /**
     * Holds two start/end pairs, and neither pair is checked for order.
     */
    public record DetailMaskSettings(
            double baseStart,
            double baseEnd,
            double crestStart,
            double crestEnd
    ) {
    }

    public record DuneSurfaceDetailSettings(
            double broadScale,
            double broadAmplitude,
            double mediumScale,
            double mediumAmplitude,
            double fineScale,
            double fineAmplitude,
            double warpScale,
            double warpStrength
    ) {
    }

    public record InterduneSettings(
            double broadAcrossScale,
            double broadAlongScale,
            double broadAmplitude,
            double roughAcrossScale,
            double roughAlongScale,
            double roughAmplitude,
            double swaleAcrossScale,
            double swaleAlongScale,
            double swaleDepth,
            double rippleScale,
            double rippleAmplitude,
            double edgeNoiseAcrossScale,
            double edgeNoiseAlongScale,
            double edgeNoiseStrength,
            double edgeWarpScale,
            double edgeWarpStrength
    ) {
    }

    /**
     * Shares ErosionSettings with the wind-scoured, basin, torn and rocky biomes. Its own
     * transitionStart and transitionEnd are separate from the distribution's transition pairs.
     */
    public record DesertFlatsSettings(
            double largeScale,
            double terrainRange,
            double layerHeight,
            double distortionScale,
            double distortionStrength,
            ErosionSettings erosion,
            double transitionStart,
            double transitionEnd
    ) {
    }

    public record WindScouredFlatsSettings(
            double windDirectionDegrees,
            double broadScale,
            double broadAmplitude,
            double windAlongScale,
            double windAcrossScale,
            double windAmplitude,
            double detailAlongScale,
            double detailAcrossScale,
            double detailAmplitude,
            double distortionScale,
            double distortionStrength,
            ErosionSettings erosion
    ) {
    }

    public record DryBasinSettings(
            double basinScale,
            double maximumDepth,
            double basinEdge,
            double basinFloor,
            double floorScale,
            double floorAmplitude,
            double distortionScale,
            double distortionStrength,
            ErosionSettings erosion
    ) {
    }

    /**
     * Shares TerritorySettings with RockyBarrensSettings, so changing that record's components
     * changes the constructors of both biomes together.
     */
    public record TornFlatsSettings(
            TerritorySettings territory,
            double broadScale,
            double broadAmplitude,
            double brokenScale,
            double brokenAmplitude,
            double cutDirectionDegrees,
            double cutAlongScale,
            double cutAcrossScale,
            double cutDepth,
            double cutStart,
            double cutFull,
            double smallCutScale,
            double smallCutDepth,
            double smallCutStart,
            double smallCutFull,
            double distortionScale,
            double distortionStrength,
            ErosionSettings erosion
    ) {
    }

    public record RockyBarrensSettings(
            TerritorySettings territory,
            double broadScale,
            double broadMinimumHeight,
            double broadMaximumHeight,
            double outcropScale,
            double outcropHeight,
            double outcropStart,
            double outcropFull,
            double heightVariationScale,
            double heightVariationMinimum,
            double heightVariationMaximum,
            double detailScale,
            double detailAmplitude,
            double distortionScale,
            double distortionStrength,
            ErosionSettings erosion
    ) {
    }

    /**
     * Unlike torn flats and rocky barrens, canyons carry no TerritorySettings or ErosionSettings.
     * Also, ownerGridSpacing is the only int in this group.
     */
    public record CanyonSettings(
            int ownerGridSpacing,
            double minimumDiameter,
            double maximumDiameter,
            double spawnChance,
            double centerJitter,
            double minimumEntranceSpacing,
            double maximumEntranceSpacing,
            double minimumCorridorHalfWidth,
            double maximumCorridorHalfWidth,
            double floorRise,
            double baseSummitHeight,
            double ravineEntranceChance,
            double minimumRavineLength,
            double maximumRavineLength,
            double ravineWidthMultiplier,
            double ravineDepth
    ) {
    }

    public record TerritorySettings(
            int cellSize,
            double minimumDiameter,
            double maximumDiameter,
            double boundaryBlendWidth,
            double spawnChance,
            double centerJitter
    ) {
    }

    /**
     * Reused by five biome records: desert flats, wind-scoured flats, dry basins, torn flats and
     * rocky barrens. Records compare by value, so two biomes given equal numbers hold equal
     * ErosionSettings.
     */
    public record ErosionSettings(
            double largeScale,
            double largeStrength,
            double smallScale,
            double smallStrength
    ) {
    }

    /**
     * Mixes int counts and radii with double chances. minimumDriftwoodSlabs and
     * maximumDriftwoodSlabs are not checked against each other. There is one boulder chance for
     * each biome except canyons, six in all.
     */
    public record DecorationSettings(
            int cellSize,
            int candidatesPerCell,
            double broadHabitatScale,
            double detailHabitatScale,
            double sparseBackgroundChance,
            int grassClusterRadius,
            int shrubClusterRadius,
            double sandstoneRockChance,
            int minimumDriftwoodSlabs,
            int maximumDriftwoodSlabs,
            double dryBasinBoulderChance,
            double desertFlatsBoulderChance,
            double windScouredBoulderChance,
            double tornFlatsBoulderChance,
            double rockyBarrensBoulderChance,
            double duneFieldBoulderChance
    ) {
    }

    /**
     * Holds the only two components not grouped under terrain or decoration: an int cap and a
     * boolean flag, both taken as given.
     */
    public record AdvancedSettings(
            int maximumCachedDuneRidges,
            boolean showDebugInformation
    ) {
    }
}

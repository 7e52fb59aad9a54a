/*
 * Checks a worldgen preset for missing sections and for values that are out of range, not finite,
 * or in the wrong order, and collects readable messages instead of throwing. validate works in
 * phases: version and name checks, then presence of the four top-level sections, then presence of
 * the biome subsections, and only when all of those exist does it run the per-section validators.
 * Each validator adds to the errors and warnings lists it is handed through small shared helpers
 * (range, finiteRange, positiveScale, nonNegative, ordered, require). Errors make a preset
 * invalid. Warnings flag values that pass but may be slow, heavy or unusual. The result holds
 * unmodifiable copies of both lists.
 */
package net.pridevan.barren.worldgen.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and passes the caller's message lists down to the
 * helpers.
 */
public final class BarrenConfigValidator {
    private BarrenConfigValidator() {
    }

    /**
     * Never throws for a null or partial config; it returns early at three points, and otherwise
     * one call reports every problem found rather than stopping at the first.
     */
    public static ValidationResult validate(BarrenWorldgenConfig config) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // A null config yields exactly one error and no warnings, since nothing else can be read.
        if (config == null) {
            errors.add("Configuration is missing.");
            return new ValidationResult(errors, warnings);
        }
        // The two version checks are independent, so a version of 0 gets only the lower-bound
        // error.
        if (config.version() < 1) {
            errors.add("Config version must be at least 1.");
        }
        if (config.version() > BarrenConfigDefaults.CURRENT_VERSION) {
            errors.add("Config version " + config.version()
                    + " is newer than the supported version 5.");
        }
        // isBlank also rejects whitespace-only names; the else-if means the length limit is
        // checked only for a present name, so a name of 80 chars passes and 81 fails (length
        // counts UTF-16 units).
        if (config.name() == null || config.name().isBlank()) {
            errors.add("Preset name must not be empty.");
        } else if (config.name().length() > 80) {
            errors.add("Preset name must not exceed 80 characters.");
        }

        // Only the errors the section checks add stop validation early; version and name errors
        // do not.
        int errorsBeforeSections = errors.size();
        // Each missing section adds its own message, so a config with all four missing reports
        // four errors in one pass.
        require(config.general(), "general", errors);
        require(config.biomes(), "biomes", errors);
        require(config.decorations(), "decorations", errors);
        require(config.advanced(), "advanced", errors);
        // Returning here is required because the next block calls config.biomes().distribution()
        // and friends, which would throw a NullPointerException if biomes were null.
        if (errors.size() > errorsBeforeSections) {
            return new ValidationResult(errors, warnings);
        }

        // Because the previous check passed, any growth in errors past the snapshot now comes only
        // from these subsection checks, so the same comparison below guards the validators that
        // dereference them.
        require(config.biomes().distribution(), "biomes.distribution", errors);
        require(config.biomes().duneFields(), "biomes.dune_fields", errors);
        require(config.biomes().desertFlats(), "biomes.desert_flats", errors);
        require(config.biomes().windScouredFlats(), "biomes.wind_scoured_flats", errors);
        require(config.biomes().dryBasins(), "biomes.dry_basins", errors);
        require(config.biomes().tornFlats(), "biomes.torn_flats", errors);
        require(config.biomes().rockyBarrens(), "biomes.rocky_barrens", errors);
        require(config.biomes().canyons(), "biomes.canyons", errors);
        if (errors.size() > errorsBeforeSections) {
            return new ValidationResult(errors, warnings);
        }

        // These run unconditionally once presence is confirmed; an error in one section does not
        // stop the others, and the call order fixes the order of messages in the result.
        validateGeneral(config.general(), errors, warnings);
        validateDistribution(config.biomes().distribution(), errors);
        validateDunes(config.biomes().duneFields(), errors, warnings);
        validateDesertFlats(config.biomes().desertFlats(), errors);
        validateWindScoured(config.biomes().windScouredFlats(), errors);
        validateDryBasins(config.biomes().dryBasins(), errors);
        validateTornFlats(config.biomes().tornFlats(), errors);
        validateRockyBarrens(config.biomes().rockyBarrens(), errors);
        validateCanyons(config.biomes().canyons(), errors);
        validateDecorations(config.decorations(), errors, warnings);
        validateAdvanced(config.advanced(), errors, warnings);
        return new ValidationResult(errors, warnings);
    }

    /**
     * Worked example: minimumY -64 and worldHeight 384 give maximumY 319, so desertBaseHeight must
     * lie in [-64, 319], while a sea level outside that band only warns.
     */
    private static void validateGeneral(
            BarrenWorldgenConfig.GeneralSettings settings,
            List<String> errors,
            List<String> warnings) {
        range("general.minimum_y", settings.minimumY(), -2032, 2016, errors);
        range("general.world_height", settings.worldHeight(), 16, 4064, errors);
        range("general.sea_level", settings.seaLevel(), -2032, 2032, errors);
        finiteRange("general.desert_base_height", settings.desertBaseHeight(), -1024.0, 2048.0, errors);
        // A field can collect two errors for the same key: worldHeight 4070 fails both this range
        // and the divisibility check below.
        range("general.region_size", settings.regionSize(), 256, 65536, errors);

        if (settings.worldHeight() % 16 != 0) {
            errors.add("general.world_height must be divisible by 16.");
        }
        // Summed in double so the comparisons against the double desertBaseHeight need no cast;
        // the top usable block is one below minimumY + worldHeight.
        double maximumY = settings.minimumY() + settings.worldHeight() - 1.0;
        // A NaN base height makes both comparisons false and adds nothing here, but it was already
        // reported as non-finite above.
        if (settings.desertBaseHeight() < settings.minimumY()
                || settings.desertBaseHeight() > maximumY) {
            errors.add("general.desert_base_height must be inside the world height range.");
        }
        if (settings.seaLevel() < settings.minimumY() || settings.seaLevel() > maximumY) {
            warnings.add("general.sea_level is outside the generated world height range.");
        }
    }

    /**
     * Scales must be at least 0.01, and each transition start must be strictly below its end;
     * equal start and end are rejected.
     */
    private static void validateDistribution(
            BarrenWorldgenConfig.BiomeDistributionSettings settings,
            List<String> errors) {
        positiveScale("biomes.distribution.biome_scale", settings.biomeScale(), errors);
        positiveScale("biomes.distribution.detail_scale", settings.detailScale(), errors);
        positiveScale("biomes.distribution.warp_scale", settings.warpScale(), errors);
        nonNegative("biomes.distribution.warp_strength", settings.warpStrength(), errors);
        ordered("basin transition",
                settings.basinTransitionStart(),
                settings.basinTransitionEnd(),
                errors);
        ordered("wind transition",
                settings.windTransitionStart(),
                settings.windTransitionEnd(),
                errors);
        ordered("dune transition",
                settings.duneTransitionStart(),
                settings.duneTransitionEnd(),
                errors);
    }

    /**
     * Only the minimum height and minimum half-width are range-checked directly; their maximums
     * are constrained only through the ordered checks against those minimums.
     */
    private static void validateDunes(
            BarrenWorldgenConfig.DuneSettings settings,
            List<String> errors,
            List<String> warnings) {
        positiveScale("dunes.ridge_spacing", settings.ridgeSpacing(), errors);
        positiveScale("dunes.horizontal_control_spacing",
                settings.horizontalControlSpacing(), errors);
        positiveScale("dunes.height_control_spacing", settings.heightControlSpacing(), errors);
        positiveScale("dunes.width_control_spacing", settings.widthControlSpacing(), errors);
        nonNegative("dunes.horizontal_variation", settings.horizontalVariation(), errors);
        nonNegative("dunes.minimum_height", settings.minimumHeight(), errors);
        ordered("dune height", settings.minimumHeight(), settings.maximumHeight(), errors);
        positiveScale("dunes.minimum_half_width", settings.minimumHalfWidth(), errors);
        ordered("dune half-width",
                settings.minimumHalfWidth(),
                settings.maximumHalfWidth(),
                errors);
        positiveScale("dunes.twist_control_spacing", settings.twistControlSpacing(), errors);
        nonNegative("dunes.twist_variation", settings.twistVariation(), errors);
        range("dunes.ridge_search_radius", settings.ridgeSearchRadius(), 1, 12, errors);
        finiteRange("dunes.crest_offset_fraction",
                settings.crestOffsetFraction(), 0.0, 1.0, errors);
        nonNegative("dunes.intersection_smoothing",
                settings.intersectionSmoothing(), errors);
        positiveScale("dunes.sweep_control_spacing",
                settings.sweepControlSpacing(), errors);
        nonNegative("dunes.maximum_sweep_offset",
                settings.maximumSweepOffset(), errors);
        positiveScale("dunes.crest_side_change_distance",
                settings.crestSideChangeDistance(), errors);
        finiteRange("dunes.crest_shift_strength",
                settings.crestShiftStrength(), 0.0, 4.0, errors);

        // The three nested dune blocks are presence-checked here rather than in validate, so a
        // null one gets a message while the null guards below skip its detailed validator.
        require(settings.detailMask(), "dunes.detail_mask", errors);
        require(settings.surfaceDetail(), "dunes.surface_detail", errors);
        require(settings.interdune(), "dunes.interdune", errors);
        // This warning is independent of the 1 to 12 range check, so a radius of 13 produces both
        // an error and a warning.
        if (settings.ridgeSearchRadius() > 6) {
            warnings.add("A dune ridge search radius above 6 may noticeably reduce generation performance.");
        }
        if (settings.detailMask() != null) {
            validateDetailMask(settings.detailMask(), errors);
        }
        if (settings.surfaceDetail() != null) {
            validateDuneSurfaceDetail(settings.surfaceDetail(), errors);
        }
        if (settings.interdune() != null) {
            validateInterdune(settings.interdune(), errors);
        }
    }

    /**
     * All four fractions must be in [0, 1], each pair strictly increasing, and the base fade must
     * end before the crest fade starts: base 0.1 to 0.4 with crest 0.5 to 0.9 passes.
     */
    private static void validateDetailMask(
            BarrenWorldgenConfig.DetailMaskSettings settings,
            List<String> errors) {
        finiteRange("dunes.detail_mask.base_start", settings.baseStart(), 0.0, 1.0, errors);
        finiteRange("dunes.detail_mask.base_end", settings.baseEnd(), 0.0, 1.0, errors);
        finiteRange("dunes.detail_mask.crest_start", settings.crestStart(), 0.0, 1.0, errors);
        finiteRange("dunes.detail_mask.crest_end", settings.crestEnd(), 0.0, 1.0, errors);
        ordered("dune detail base mask",
                settings.baseStart(),
                settings.baseEnd(),
                errors);
        ordered("dune detail crest mask",
                settings.crestStart(),
                settings.crestEnd(),
                errors);
        // Strict on purpose: baseEnd 0.5 with crestStart 0.5 fails. NaN values make this
        // comparison false, but they were already reported by finiteRange.
        if (settings.baseEnd() >= settings.crestStart()) {
            errors.add("The dune detail base fade must finish before the crest fade starts.");
        }
    }

    /**
     * Each octave pairs a scale, which must be at least 0.01, with an amplitude or strength, which
     * may be zero.
     */
    private static void validateDuneSurfaceDetail(
            BarrenWorldgenConfig.DuneSurfaceDetailSettings settings,
            List<String> errors) {
        positiveScale("dunes.surface_detail.broad_scale", settings.broadScale(), errors);
        nonNegative("dunes.surface_detail.broad_amplitude", settings.broadAmplitude(), errors);
        positiveScale("dunes.surface_detail.medium_scale", settings.mediumScale(), errors);
        nonNegative("dunes.surface_detail.medium_amplitude", settings.mediumAmplitude(), errors);
        positiveScale("dunes.surface_detail.fine_scale", settings.fineScale(), errors);
        nonNegative("dunes.surface_detail.fine_amplitude", settings.fineAmplitude(), errors);
        positiveScale("dunes.surface_detail.warp_scale", settings.warpScale(), errors);
        nonNegative("dunes.surface_detail.warp_strength", settings.warpStrength(), errors);
    }

    /**
     * Same scale and amplitude pattern as the surface detail, applied to the broad, rough, swale,
     * ripple and edge layers; depths and strengths may be zero, scales may not.
     */
    private static void validateInterdune(
            BarrenWorldgenConfig.InterduneSettings settings,
            List<String> errors) {
        positiveScale("dunes.interdune.broad_across_scale",
                settings.broadAcrossScale(), errors);
        positiveScale("dunes.interdune.broad_along_scale",
                settings.broadAlongScale(), errors);
        nonNegative("dunes.interdune.broad_amplitude",
                settings.broadAmplitude(), errors);
        positiveScale("dunes.interdune.rough_across_scale",
                settings.roughAcrossScale(), errors);
        positiveScale("dunes.interdune.rough_along_scale",
                settings.roughAlongScale(), errors);
        nonNegative("dunes.interdune.rough_amplitude",
                settings.roughAmplitude(), errors);
        positiveScale("dunes.interdune.swale_across_scale",
                settings.swaleAcrossScale(), errors);
        positiveScale("dunes.interdune.swale_along_scale",
                settings.swaleAlongScale(), errors);
        nonNegative("dunes.interdune.swale_depth", settings.swaleDepth(), errors);
        positiveScale("dunes.interdune.ripple_scale",
                settings.rippleScale(), errors);
        nonNegative("dunes.interdune.ripple_amplitude",
                settings.rippleAmplitude(), errors);
        positiveScale("dunes.interdune.edge_noise_across_scale",
                settings.edgeNoiseAcrossScale(), errors);
        positiveScale("dunes.interdune.edge_noise_along_scale",
                settings.edgeNoiseAlongScale(), errors);
        nonNegative("dunes.interdune.edge_noise_strength",
                settings.edgeNoiseStrength(), errors);
        positiveScale("dunes.interdune.edge_warp_scale",
                settings.edgeWarpScale(), errors);
        nonNegative("dunes.interdune.edge_warp_strength",
                settings.edgeWarpStrength(), errors);
    }

    /**
     * A null erosion block is reported by validateErosion itself, so no require call is needed
     * here.
     */
    private static void validateDesertFlats(
            BarrenWorldgenConfig.DesertFlatsSettings settings,
            List<String> errors) {
        positiveScale("desert_flats.large_scale", settings.largeScale(), errors);
        nonNegative("desert_flats.terrain_range", settings.terrainRange(), errors);
        positiveScale("desert_flats.layer_height", settings.layerHeight(), errors);
        validateDistortion(settings.distortionScale(), settings.distortionStrength(),
                "desert_flats", errors);
        validateErosion(settings.erosion(), "desert_flats.erosion", errors);
        ordered("desert flats transition",
                settings.transitionStart(),
                settings.transitionEnd(),
                errors);
    }

    /**
     * Along and across scales are checked separately, and every one must be at least 0.01.
     */
    private static void validateWindScoured(
            BarrenWorldgenConfig.WindScouredFlatsSettings settings,
            List<String> errors) {
        positiveScale("wind_scoured.broad_scale", settings.broadScale(), errors);
        nonNegative("wind_scoured.broad_amplitude", settings.broadAmplitude(), errors);
        positiveScale("wind_scoured.wind_along_scale", settings.windAlongScale(), errors);
        positiveScale("wind_scoured.wind_across_scale", settings.windAcrossScale(), errors);
        nonNegative("wind_scoured.wind_amplitude", settings.windAmplitude(), errors);
        positiveScale("wind_scoured.detail_along_scale", settings.detailAlongScale(), errors);
        positiveScale("wind_scoured.detail_across_scale", settings.detailAcrossScale(), errors);
        nonNegative("wind_scoured.detail_amplitude", settings.detailAmplitude(), errors);
        validateDistortion(settings.distortionScale(), settings.distortionStrength(),
                "wind_scoured", errors);
        validateErosion(settings.erosion(), "wind_scoured.erosion", errors);
    }

    /**
     * The ordered check requires basinEdge to be strictly lower than basinFloor; its message uses
     * the generic minimum/start wording.
     */
    private static void validateDryBasins(
            BarrenWorldgenConfig.DryBasinSettings settings,
            List<String> errors) {
        positiveScale("dry_basins.basin_scale", settings.basinScale(), errors);
        nonNegative("dry_basins.maximum_depth", settings.maximumDepth(), errors);
        ordered("dry basin profile",
                settings.basinEdge(),
                settings.basinFloor(),
                errors);
        positiveScale("dry_basins.floor_scale", settings.floorScale(), errors);
        nonNegative("dry_basins.floor_amplitude", settings.floorAmplitude(), errors);
        validateDistortion(settings.distortionScale(), settings.distortionStrength(),
                "dry_basins", errors);
        validateErosion(settings.erosion(), "dry_basins.erosion", errors);
    }

    /**
     * A missing territory block adds one message and its checks are skipped, but the remaining
     * torn-flats fields are still validated.
     */
    private static void validateTornFlats(
            BarrenWorldgenConfig.TornFlatsSettings settings,
            List<String> errors) {
        validateTerritory(settings.territory(), "torn_flats.territory", errors);
        positiveScale("torn_flats.broad_scale", settings.broadScale(), errors);
        nonNegative("torn_flats.broad_amplitude", settings.broadAmplitude(), errors);
        positiveScale("torn_flats.broken_scale", settings.brokenScale(), errors);
        nonNegative("torn_flats.broken_amplitude", settings.brokenAmplitude(), errors);
        positiveScale("torn_flats.cut_along_scale", settings.cutAlongScale(), errors);
        positiveScale("torn_flats.cut_across_scale", settings.cutAcrossScale(), errors);
        nonNegative("torn_flats.cut_depth", settings.cutDepth(), errors);
        ordered("torn flats cut",
                settings.cutStart(),
                settings.cutFull(),
                errors);
        positiveScale("torn_flats.small_cut_scale", settings.smallCutScale(), errors);
        nonNegative("torn_flats.small_cut_depth", settings.smallCutDepth(), errors);
        ordered("torn flats small cut",
                settings.smallCutStart(),
                settings.smallCutFull(),
                errors);
        validateDistortion(settings.distortionScale(), settings.distortionStrength(),
                "torn_flats", errors);
        validateErosion(settings.erosion(), "torn_flats.erosion", errors);
    }

    /**
     * broadMaximumHeight gets no own range check; it is bounded only by having to exceed
     * broadMinimumHeight, which itself must be non-negative.
     */
    private static void validateRockyBarrens(
            BarrenWorldgenConfig.RockyBarrensSettings settings,
            List<String> errors) {
        validateTerritory(settings.territory(), "rocky_barrens.territory", errors);
        positiveScale("rocky_barrens.broad_scale", settings.broadScale(), errors);
        nonNegative("rocky_barrens.broad_minimum_height",
                settings.broadMinimumHeight(), errors);
        ordered("rocky barrens broad height",
                settings.broadMinimumHeight(),
                settings.broadMaximumHeight(),
                errors);
        positiveScale("rocky_barrens.outcrop_scale", settings.outcropScale(), errors);
        nonNegative("rocky_barrens.outcrop_height", settings.outcropHeight(), errors);
        ordered("rocky barrens outcrop",
                settings.outcropStart(),
                settings.outcropFull(),
                errors);
        positiveScale("rocky_barrens.height_variation_scale",
                settings.heightVariationScale(), errors);
        ordered("rocky barrens height variation",
                settings.heightVariationMinimum(),
                settings.heightVariationMaximum(),
                errors);
        positiveScale("rocky_barrens.detail_scale", settings.detailScale(), errors);
        nonNegative("rocky_barrens.detail_amplitude", settings.detailAmplitude(), errors);
        validateDistortion(settings.distortionScale(), settings.distortionStrength(),
                "rocky_barrens", errors);
        validateErosion(settings.erosion(), "rocky_barrens.erosion", errors);
    }

    /**
     * Unlike the other biomes, canyons use fixed absolute bounds for each field instead of the
     * generic scale limits.
     */
    private static void validateCanyons(
            BarrenWorldgenConfig.CanyonSettings settings,
            List<String> errors) {
        range("canyons.owner_grid_spacing", settings.ownerGridSpacing(), 2200, 65536, errors);
        finiteRange("canyons.minimum_diameter", settings.minimumDiameter(), 800.0, 2400.0, errors);
        finiteRange("canyons.maximum_diameter", settings.maximumDiameter(), 800.0, 2400.0, errors);
        ordered("canyon diameter", settings.minimumDiameter(), settings.maximumDiameter(), errors);
        finiteRange("canyons.spawn_chance", settings.spawnChance(), 0.0, 1.0, errors);
        finiteRange("canyons.center_jitter", settings.centerJitter(), 0.0, 400.0, errors);
        finiteRange("canyons.minimum_entrance_spacing", settings.minimumEntranceSpacing(), 300.0, 900.0, errors);
        finiteRange("canyons.maximum_entrance_spacing", settings.maximumEntranceSpacing(), 300.0, 900.0, errors);
        ordered("canyon entrance spacing",
                settings.minimumEntranceSpacing(),
                settings.maximumEntranceSpacing(),
                errors);
        finiteRange("canyons.minimum_corridor_half_width", settings.minimumCorridorHalfWidth(), 20.0, 70.0, errors);
        finiteRange("canyons.maximum_corridor_half_width", settings.maximumCorridorHalfWidth(), 20.0, 70.0, errors);
        ordered("canyon corridor half-width",
                settings.minimumCorridorHalfWidth(),
                settings.maximumCorridorHalfWidth(),
                errors);
        finiteRange("canyons.floor_rise", settings.floorRise(), 0.0, 16.0, errors);
        finiteRange("canyons.base_summit_height", settings.baseSummitHeight(), 40.0, 80.0, errors);
        finiteRange("canyons.ravine_entrance_chance",
                settings.ravineEntranceChance(), 0.0, 1.0, errors);
        finiteRange("canyons.minimum_ravine_length",
                settings.minimumRavineLength(), 300.0, 1100.0, errors);
        finiteRange("canyons.maximum_ravine_length",
                settings.maximumRavineLength(), 300.0, 1100.0, errors);
        ordered("ravine length",
                settings.minimumRavineLength(),
                settings.maximumRavineLength(),
                errors);
        finiteRange("canyons.ravine_width_multiplier",
                settings.ravineWidthMultiplier(), 1.0, 2.0, errors);
        finiteRange("canyons.ravine_depth",
                settings.ravineDepth(), 25.0, 75.0, errors);
        // Worked example: maximum diameter 2000 and jitter 200 need a spacing of at least 2400, so
        // 2300 fails. The finite guards skip this rule when either value is NaN or infinite, since
        // that was already reported. Finite but out-of-range values are still compared and can add
        // a second error.
        if (Double.isFinite(settings.maximumDiameter()) && Double.isFinite(settings.centerJitter())
                && settings.ownerGridSpacing() < settings.maximumDiameter() + 2.0 * settings.centerJitter()) {
            errors.add("Canyon owner grid spacing must be at least maximum diameter plus twice the center jitter.");
        }
    }

    /**
     * The path prefix builds keys such as torn_flats.territory.cell_size, so one method serves
     * both territory-based biomes.
     */
    private static void validateTerritory(
            BarrenWorldgenConfig.TerritorySettings settings,
            String path,
            List<String> errors) {
        if (settings == null) {
            errors.add(path + " is missing.");
            return;
        }
        // Cell size is an int limited to 64 through 65536 inclusive; maximumDiameter is bounded
        // only through the ordered check against the minimum.
        range(path + ".cell_size", settings.cellSize(), 64, 65536, errors);
        positiveScale(path + ".minimum_diameter", settings.minimumDiameter(), errors);
        ordered(path + " diameter",
                settings.minimumDiameter(),
                settings.maximumDiameter(),
                errors);
        nonNegative(path + ".boundary_blend_width", settings.boundaryBlendWidth(), errors);
        finiteRange(path + ".spawn_chance", settings.spawnChance(), 0.0, 1.0, errors);
        nonNegative(path + ".center_jitter", settings.centerJitter(), errors);
    }

    /**
     * Shared by every biome with a distortion pair, producing keys such as
     * dry_basins.distortion_scale.
     */
    private static void validateDistortion(
            double scale,
            double strength,
            String path,
            List<String> errors) {
        positiveScale(path + ".distortion_scale", scale, errors);
        nonNegative(path + ".distortion_strength", strength, errors);
    }

    /**
     * Null-safe so callers can pass the erosion block directly; a null one adds a single message
     * and its four fields are skipped.
     */
    private static void validateErosion(
            BarrenWorldgenConfig.ErosionSettings settings,
            String path,
            List<String> errors) {
        if (settings == null) {
            errors.add(path + " is missing.");
            return;
        }
        positiveScale(path + ".large_scale", settings.largeScale(), errors);
        nonNegative(path + ".large_strength", settings.largeStrength(), errors);
        positiveScale(path + ".small_scale", settings.smallScale(), errors);
        nonNegative(path + ".small_strength", settings.smallStrength(), errors);
    }

    /**
     * Each boulder chance is a probability in [0, 1]; integer counts and radii use inclusive int
     * ranges.
     */
    private static void validateDecorations(
            BarrenWorldgenConfig.DecorationSettings settings,
            List<String> errors,
            List<String> warnings) {
        range("decorations.cell_size", settings.cellSize(), 8, 512, errors);
        range("decorations.candidates_per_cell",
                settings.candidatesPerCell(), 1, 32, errors);
        positiveScale("decorations.broad_habitat_scale",
                settings.broadHabitatScale(), errors);
        positiveScale("decorations.detail_habitat_scale",
                settings.detailHabitatScale(), errors);
        finiteRange("decorations.sparse_background_chance",
                settings.sparseBackgroundChance(), 0.0, 1.0, errors);
        range("decorations.grass_cluster_radius",
                settings.grassClusterRadius(), 1, 64, errors);
        range("decorations.shrub_cluster_radius",
                settings.shrubClusterRadius(), 1, 64, errors);
        finiteRange("decorations.sandstone_rock_chance",
                settings.sandstoneRockChance(), 0.0, 1.0, errors);
        range("decorations.minimum_driftwood_slabs",
                settings.minimumDriftwoodSlabs(), 0, 16, errors);
        range("decorations.maximum_driftwood_slabs",
                settings.maximumDriftwoodSlabs(), 0, 16, errors);
        // Unlike ordered, equal values pass here, so a fixed count such as 3 and 3 is allowed.
        if (settings.minimumDriftwoodSlabs() > settings.maximumDriftwoodSlabs()) {
            errors.add("decorations.minimum_driftwood_slabs must not exceed decorations.maximum_driftwood_slabs.");
        }
        finiteRange("decorations.dry_basin_boulder_chance",
                settings.dryBasinBoulderChance(), 0.0, 1.0, errors);
        finiteRange("decorations.desert_flats_boulder_chance",
                settings.desertFlatsBoulderChance(), 0.0, 1.0, errors);
        finiteRange("decorations.wind_scoured_boulder_chance",
                settings.windScouredBoulderChance(), 0.0, 1.0, errors);
        finiteRange("decorations.torn_flats_boulder_chance",
                settings.tornFlatsBoulderChance(), 0.0, 1.0, errors);
        finiteRange("decorations.rocky_barrens_boulder_chance",
                settings.rockyBarrensBoulderChance(), 0.0, 1.0, errors);
        finiteRange("decorations.dune_field_boulder_chance",
                settings.duneFieldBoulderChance(), 0.0, 1.0, errors);
        // Warnings use their own thresholds inside the valid range: a cell size of 16 passes but
        // warns, while 4 both fails the range and warns.
        if (settings.candidatesPerCell() > 12) {
            warnings.add("More than 12 decoration candidates per cell may reduce world-generation performance.");
        }
        if (settings.cellSize() < 24) {
            warnings.add("A decoration cell size below 24 may generate extremely dense decoration.");
        }
    }

    /**
     * A cache size outside 32 to 16384 gets both an error and one of the warnings, for example 20
     * reports the range error and the low-cache warning.
     */
    private static void validateAdvanced(
            BarrenWorldgenConfig.AdvancedSettings settings,
            List<String> errors,
            List<String> warnings) {
        range("advanced.maximum_cached_dune_ridges",
                settings.maximumCachedDuneRidges(), 32, 16384, errors);
        if (settings.maximumCachedDuneRidges() < 128) {
            warnings.add("A dune ridge cache below 128 entries may reduce world-generation performance.");
        }
        if (settings.maximumCachedDuneRidges() > 4096) {
            warnings.add("A dune ridge cache above 4096 entries may use a significant amount of memory.");
        }
    }

    /**
     * Only checks for null; the message is the dotted key followed by "is missing."
     */
    private static void require(Object value, String path, List<String> errors) {
        if (value == null) {
            errors.add(path + " is missing.");
        }
    }

    /**
     * The lower bound is 0.01, not just above zero, so 0.005 is rejected; both bounds are
     * inclusive, so 100000.0 passes.
     */
    private static void positiveScale(
            String path,
            double value,
            List<String> errors) {
        finiteRange(path, value, 0.01, 100000.0, errors);
    }

    /**
     * Zero passes, and so does -0.0, since -0.0 < 0.0 is false; negatives and values above 100000
     * fail.
     */
    private static void nonNegative(
            String path,
            double value,
            List<String> errors) {
        finiteRange(path, value, 0.0, 100000.0, errors);
    }

    /**
     * The label is a readable phrase, not a config key; non-finite inputs get one message for the
     * pair, and the else branch keeps a NaN pair from also reporting an order error.
     */
    private static void ordered(
            String label,
            double minimum,
            double maximum,
            List<String> errors) {
        // Needed because any comparison with NaN is false, so minimum >= maximum alone would let a
        // NaN pair pass silently.
        if (!Double.isFinite(minimum) || !Double.isFinite(maximum)) {
            errors.add(label + " values must be finite numbers.");
        } else if (minimum >= maximum) {
            errors.add(label + " minimum/start must be lower than its maximum/end.");
        }
    }

    /**
     * Checks finiteness first for the same NaN reason; bounds are inclusive, and the message
     * prints the doubles in Java's default form, such as 0.01 and 100000.0.
     */
    private static void finiteRange(
            String path,
            double value,
            double minimum,
            double maximum,
            List<String> errors) {
        if (!Double.isFinite(value)) {
            errors.add(path + " must be a finite number.");
        } else if (value < minimum || value > maximum) {
            errors.add(path + " must be between " + minimum + " and " + maximum + ".");
        }
    }

    /**
     * Integer counterpart of finiteRange with inclusive bounds; ints cannot be NaN, so no
     * finiteness check is needed.
     */
    private static void range(
            String path,
            int value,
            int minimum,
            int maximum,
            List<String> errors) {
        if (value < minimum || value > maximum) {
            errors.add(path + " must be between " + minimum + " and " + maximum + ".");
        }
    }

    /**
     * Immutable outcome of one validate call; errors decide validity, and warnings are advisory
     * only.
     */
    public record ValidationResult(List<String> errors, List<String> warnings) {
        /**
         * List.copyOf takes unmodifiable snapshots, so later changes to the validator's lists
         * cannot reach the result, and callers cannot add to it; it throws NullPointerException
         * for a null list or a null element.
         */
        public ValidationResult {
            errors = List.copyOf(errors);
            warnings = List.copyOf(warnings);
        }

        /**
         * True only when errors is empty; any number of warnings still counts as valid.
         */
        public boolean isValid() {
            return errors.isEmpty();
        }
    }
}

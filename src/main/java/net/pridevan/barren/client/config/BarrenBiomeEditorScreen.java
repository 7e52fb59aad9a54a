/*
 * Builds a paged form for editing one category of numeric worldgen settings and writing them back
 * into the preset being edited. The constructor snapshots the session's current config, turns it
 * into a JSON tree and copies each listed field's value, found by its dotted path, into the values
 * map as text. init shows up to seven edit boxes for the current page and copies their text back
 * into that map before any rebuild, so edits survive paging and resizing. Apply rebuilds the tree
 * from the snapshot, writes every field's parsed number into it, converts it back to a config,
 * validates it, saves it to the session and returns to the parent screen.
 */
package net.pridevan.barren.client.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pridevan.barren.worldgen.config.BarrenConfigValidator;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Two maps cooperate: values holds the text for every field in the category, while visibleFields
 * holds only the boxes on the current page and is the sole source saveVisibleValues reads from.
 */
public final class BarrenBiomeEditorScreen extends Screen {
    /**
     * Page count is a ceiling division by this: the 47 dune fields give (47 + 6) / 7 = 7 pages,
     * the last holding 5 rows.
     */
    private static final int FIELDS_PER_PAGE = 7;
    /**
     * Form width is LABEL_WIDTH + 12 + FIELD_WIDTH = 377, so on an 854-wide screen formX = 427 -
     * 188 = 239 and the boxes start at x = 476.
     */
    private static final int LABEL_WIDTH = 225;
    private static final int FIELD_WIDTH = 140;
    /**
     * Boxes are 20 high, so this leaves a 7-pixel gap; seven rows from y = 48 end at 48 + 6 * 27 +
     * 20 = 230.
     */
    private static final int ROW_HEIGHT = 27;

    /**
     * The underscore naming policy turns camelCase field names into lower_case_with_underscores
     * keys, which is the form the dotted paths below are written in; the same instance serializes
     * and deserializes, so the round trip uses one key scheme.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private final Screen parent;
    private final Category category;
    /**
     * Taken once at construction; every Apply starts from this snapshot, so settings outside this
     * category keep their values.
     */
    private final BarrenWorldgenConfig originalConfig;
    private final List<FieldSpec> fields;
    /**
     * Keyed by dotted path and kept in spec order; holds the trimmed text of each field, including
     * fields on pages not shown.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, EditBox> visibleFields = new LinkedHashMap<>();

    /**
     * Zero-based; changePage keeps it within 0 to pageCount() - 1.
     */
    private int currentPage;
    /**
     * Null means no message is drawn; applyChanges clears it at the start of each attempt and sets
     * it on failure.
     */
    private String errorMessage;

    public BarrenBiomeEditorScreen(Screen parent, Category category) {
        super(Component.literal(category.displayName()));
        this.parent = parent;
        this.category = category;
        // Reads the config being edited from the session; applyChanges writes the result back to
        // the same session.
        this.originalConfig = BarrenPresetEditingSession.currentConfig();
        this.fields = fieldsFor(category);

        // readValue gives a number's plain text (no exponent, which the filters refuse), so each
        // box starts with the current value as text.
        JsonObject root = GSON.toJsonTree(originalConfig).getAsJsonObject();
        for (FieldSpec field : fields) {
            values.put(field.path(), readValue(root, field.path()));
        }
    }

    @Override
    protected void init() {
        // init runs again on every resize and page change. The text of the boxes being dropped is
        // saved first; clearing then stops them from being saved over newer values.
        saveVisibleValues();
        visibleFields.clear();

        // Same layout arithmetic as render, which draws the labels at formX; the two must change
        // together or labels and boxes drift apart.
        int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
        int formX = width / 2 - formWidth / 2;
        int fieldX = formX + LABEL_WIDTH + 12;
        int firstY = 48;

        // On the last dune page first = 6 * 7 = 42 and last = min(49, 47) = 47, so five boxes are
        // built.
        int first = currentPage * FIELDS_PER_PAGE;
        int last = Math.min(first + FIELDS_PER_PAGE, fields.size());

        for (int index = first; index < last; index++) {
            FieldSpec spec = fields.get(index);
            int row = index - first;
            EditBox field = new EditBox(
                    font,
                    fieldX,
                    firstY + row * ROW_HEIGHT,
                    FIELD_WIDTH,
                    20,
                    Component.literal(spec.label())
            );
            field.setMaxLength(24);
            // The filter is checked against the whole resulting text, so keystrokes that would
            // leave a non-matching string are refused.
            field.setFilter(spec.integer()
                    ? BarrenBiomeEditorScreen::isIntegerInput
                    : BarrenBiomeEditorScreen::isDecimalInput);
            // Restores the text from values, so a box recreated after a page change or resize
            // shows what was typed before.
            field.setValue(values.get(spec.path()));
            // Registering the box here is what lets the next saveVisibleValues copy its text back
            // into values.
            visibleFields.put(spec.path(), field);
            addRenderableWidget(field);
        }

        addNavigationButtons();
        addActionButtons();
    }

    private void addNavigationButtons() {
        // Navigation sits at height - 64, above the Apply and Cancel row at height - 38 and below
        // the error line at height - 78.
        int navigationY = height - 64;

        Button previous = Button.builder(
                        Component.literal("< Previous"),
                        ignored -> changePage(-1)
                )
                .bounds(width / 2 - 154, navigationY, 100, 20)
                .build();
        // With a single page both buttons end up disabled, since currentPage is 0 and pageCount()
        // - 1 is also 0.
        previous.active = currentPage > 0;
        addRenderableWidget(previous);

        Button next = Button.builder(
                        Component.literal("Next >"),
                        ignored -> changePage(1)
                )
                .bounds(width / 2 + 54, navigationY, 100, 20)
                .build();
        next.active = currentPage < pageCount() - 1;
        addRenderableWidget(next);
    }

    private void addActionButtons() {
        addRenderableWidget(
                Button.builder(Component.literal("Apply"), ignored -> applyChanges())
                .bounds(width / 2 - 154, height - 38, 150, 20)
                .build()
        );
        addRenderableWidget(
                Button.builder(Component.literal("Cancel"), ignored -> onClose())
                .bounds(width / 2 + 4, height - 38, 150, 20)
                .build()
        );
    }

    /**
     * Saves before clearing, because clearWidgets drops the boxes whose text would otherwise be
     * lost; init then saves again from the same boxes, writing the same text, before building the
     * new page.
     */
    private void changePage(int movement) {
        saveVisibleValues();
        // Clamped so a request past either end stays put: on page 0 with movement -1, max(0,
        // min(6, -1)) gives 0.
        currentPage = Math.max(0, Math.min(pageCount() - 1, currentPage + movement));
        clearWidgets();
        init();
    }

    /**
     * Ceiling division with a floor of one page, so an empty field list still shows "Page 1 / 1";
     * the 11 distribution fields give (11 + 6) / 7 = 2 pages.
     */
    private int pageCount() {
        return Math.max(1, (fields.size() + FIELDS_PER_PAGE - 1) / FIELDS_PER_PAGE);
    }

    private void saveVisibleValues() {
        visibleFields.forEach((path, field) -> values.put(path, field.getValue().trim()));
    }

    /**
     * Builds a fresh tree from the snapshot on each attempt, so a failed attempt leaves the
     * session config and originalConfig unchanged.
     */
    private void applyChanges() {
        saveVisibleValues();
        errorMessage = null;

        try {
            JsonObject root = GSON.toJsonTree(originalConfig).getAsJsonObject();

            for (FieldSpec spec : fields) {
                String value = values.get(spec.path());
                // Partial inputs the filters allow while typing are not numbers yet
                if (value == null || value.isBlank()
                        || value.equals("-")
                        || value.equals(".")
                        || value.equals("-.")) {
                    throw new IllegalArgumentException(spec.label()
                            + " must contain a number.");
                }

                if (spec.integer()) {
                    // Integer.parseInt throws NumberFormatException, an IllegalArgumentException,
                    // for text such as "99999999999" that overflows int; the catch below turns its
                    // message into the error line.
                    setNumber(root, spec.path(), Integer.parseInt(value));
                    continue;
                }

                // Double.parseDouble accepts the other partial forms the decimal filter allows,
                // such as "1." as 1.0 and ".5" as 0.5.
                double parsed = Double.parseDouble(value);
                // Keeps NaN and infinity out of the tree before it is converted back to a config.
                if (!Double.isFinite(parsed)) {
                    throw new IllegalArgumentException(
                            spec.label() + " must be finite."
                    );
                }
                setNumber(root, spec.path(), parsed);
            }

            // Converts the edited tree back into a config through the same naming policy used to
            // produce it.
            BarrenWorldgenConfig editedConfig = GSON.fromJson(
                    root,
                    BarrenWorldgenConfig.class
            );
            BarrenConfigValidator.ValidationResult validation =
                    BarrenConfigValidator.validate(editedConfig);
            // Only the first validation error is shown; the screen stays open and values keeps
            // everything typed.
            if (!validation.isValid()) {
                errorMessage = validation.errors().getFirst();
                return;
            }

            // The session is written only after parsing and validation both succeed, then control
            // returns to the parent.
            BarrenPresetEditingSession.save(editedConfig);
            Minecraft.getInstance().setScreen(parent);
        } catch (IllegalArgumentException exception) {
            // Catches parse failures from both number types as well as the checks above; a null
            // message falls back to a generic line.
            errorMessage = exception.getMessage() == null
                    ? "One or more settings are invalid."
                    : exception.getMessage();
        }
    }

    @Override
    public void render(
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // super.render draws the background, then the widgets on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(
                font,
                title,
                width / 2,
                18,
                0xffffffff
        );
        // The page number shown is one-based, while currentPage is zero-based.
        guiGraphics.drawCenteredString(
                font,
                Component.literal("Page " + (currentPage + 1)
                        + " / " + pageCount()),
                width / 2,
                32,
                0xffaaaaaa
        );

        int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
        int formX = width / 2 - formWidth / 2;
        int firstY = 48;
        int first = currentPage * FIELDS_PER_PAGE;
        int last = Math.min(first + FIELDS_PER_PAGE, fields.size());

        for (int index = first; index < last; index++) {
            FieldSpec spec = fields.get(index);
            int row = index - first;
            // Labels are drawn in render rather than as widgets; the +6 offset places the text
            // roughly level with the middle of the 20-high box in the same row.
            guiGraphics.drawString(
                    font,
                    Component.literal(spec.label()),
                    formX,
                    firstY + row * ROW_HEIGHT + 6,
                    0xffffffff,
                    false
            );
        }

        if (errorMessage != null) {
            // Messages over 100 characters are cut: a 150-character message becomes its first 97
            // characters plus "...".
            guiGraphics.drawCenteredString(
                    font,
                    Component.literal(shorten(errorMessage, 100)),
                    width / 2,
                    height - 78,
                    0xffff5555
            );
        }
    }

    /**
     * Leaves without touching the session, so edits not applied are discarded with the screen.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Walks every path segment but the last as a nested object:
     * "biomes.dry_basins.erosion.large_scale" descends through biomes, dry_basins and erosion,
     * then reads large_scale. Going through BigDecimal gives plain text, so a double serialized as
     * 1.0E-4 comes back as "0.00010", which the decimal filter accepts.
     */
    private static String readValue(JsonObject root, String path) {
        String[] parts = path.split("\\.");
        JsonObject object = root;
        for (int index = 0; index < parts.length - 1; index++) {
            object = object.getAsJsonObject(parts[index]);
        }
        return object.get(parts[parts.length - 1]).getAsBigDecimal().toPlainString();
    }

    /**
     * Uses the same walk as readValue; addProperty replaces the existing member, so the key keeps
     * its name and only its value changes.
     */
    private static void setNumber(JsonObject root, String path, Number value) {
        String[] parts = path.split("\\.");
        JsonObject object = root;
        for (int index = 0; index < parts.length - 1; index++) {
            object = object.getAsJsonObject(parts[index]);
        }
        object.addProperty(parts[parts.length - 1], value);
    }

    /**
     * Matches the whole string, so "", "-" and "-12" pass while "1.5" or "--1" are refused.
     */
    private static boolean isIntegerInput(String value) {
        return value.matches("-?[0-9]*");
    }

    /**
     * Allows "", ".", "-.", "1." and ".5" so a number can be typed one character at a time; a
     * second point or an exponent is refused.
     */
    private static boolean isDecimalInput(String value) {
        return value.matches("-?[0-9]*\\.?[0-9]*");
    }

    /**
     * Needs maximumLength of at least 3, because the cut length is maximumLength - 3.
     */
    private static String shorten(String value, int maximumLength) {
        return value.length() <= maximumLength
                ? value
                : value.substring(0, maximumLength - 3) + "...";
    }

    /**
     * A switch expression over the enum with no default must cover every constant, so adding a
     * Category fails to compile until it gets a case here.
     */
    private static List<FieldSpec> fieldsFor(Category category) {
        return switch (category) {
            case DISTRIBUTION -> distributionFields();
            case DUNES -> duneFields();
            case DESERT_FLATS -> desertFlatsFields();
            case WIND_SCOURED_FLATS -> windScouredFields();
            case DRY_BASINS -> dryBasinFields();
            case TORN_FLATS -> tornFlatsFields();
            case ROCKY_BARRENS -> rockyBarrensFields();
            case CANYONS -> canyonFields();
        };
    }

    /**
     * All distribution settings are decimals under one prefix, so the shorter helper builds them.
     */
    private static List<FieldSpec> distributionFields() {
        return fields(
                "biomes.distribution",
                "biome_scale",
                "detail_scale",
                "warp_scale",
                "warp_strength",
                "basin_transition_start",
                "basin_transition_end",
                "wind_transition_start",
                "wind_transition_end",
                "dune_transition_start",
                "dune_transition_end"
        );
    }

    /**
     * The only integer in this list is ridge_search_radius; every path must match a key in the
     * serialized config, or readValue fails when the screen is built.
     */
    private static List<FieldSpec> duneFields() {
        return List.of(
                decimal("biomes.dune_fields.direction_degrees"),
                decimal("biomes.dune_fields.ridge_spacing"),
                decimal("biomes.dune_fields.horizontal_control_spacing"),
                decimal("biomes.dune_fields.height_control_spacing"),
                decimal("biomes.dune_fields.width_control_spacing"),
                decimal("biomes.dune_fields.horizontal_variation"),
                decimal("biomes.dune_fields.minimum_height"),
                decimal("biomes.dune_fields.maximum_height"),
                decimal("biomes.dune_fields.minimum_half_width"),
                decimal("biomes.dune_fields.maximum_half_width"),
                decimal("biomes.dune_fields.twist_control_spacing"),
                decimal("biomes.dune_fields.twist_variation"),
                integer("biomes.dune_fields.ridge_search_radius"),
                decimal("biomes.dune_fields.crest_offset_fraction"),
                decimal("biomes.dune_fields.intersection_smoothing"),
                decimal("biomes.dune_fields.sweep_control_spacing"),
                decimal("biomes.dune_fields.maximum_sweep_offset"),
                decimal("biomes.dune_fields.crest_side_change_distance"),
                decimal("biomes.dune_fields.crest_shift_strength"),
                decimal("biomes.dune_fields.detail_mask.base_start"),
                decimal("biomes.dune_fields.detail_mask.base_end"),
                decimal("biomes.dune_fields.detail_mask.crest_start"),
                decimal("biomes.dune_fields.detail_mask.crest_end"),
                decimal("biomes.dune_fields.surface_detail.broad_scale"),
                decimal("biomes.dune_fields.surface_detail.broad_amplitude"),
                decimal("biomes.dune_fields.surface_detail.medium_scale"),
                decimal("biomes.dune_fields.surface_detail.medium_amplitude"),
                decimal("biomes.dune_fields.surface_detail.fine_scale"),
                decimal("biomes.dune_fields.surface_detail.fine_amplitude"),
                decimal("biomes.dune_fields.surface_detail.warp_scale"),
                decimal("biomes.dune_fields.surface_detail.warp_strength"),
                decimal("biomes.dune_fields.interdune.broad_across_scale"),
                decimal("biomes.dune_fields.interdune.broad_along_scale"),
                decimal("biomes.dune_fields.interdune.broad_amplitude"),
                decimal("biomes.dune_fields.interdune.rough_across_scale"),
                decimal("biomes.dune_fields.interdune.rough_along_scale"),
                decimal("biomes.dune_fields.interdune.rough_amplitude"),
                decimal("biomes.dune_fields.interdune.swale_across_scale"),
                decimal("biomes.dune_fields.interdune.swale_along_scale"),
                decimal("biomes.dune_fields.interdune.swale_depth"),
                decimal("biomes.dune_fields.interdune.ripple_scale"),
                decimal("biomes.dune_fields.interdune.ripple_amplitude"),
                decimal("biomes.dune_fields.interdune.edge_noise_across_scale"),
                decimal("biomes.dune_fields.interdune.edge_noise_along_scale"),
                decimal("biomes.dune_fields.interdune.edge_noise_strength"),
                decimal("biomes.dune_fields.interdune.edge_warp_scale"),
                decimal("biomes.dune_fields.interdune.edge_warp_strength")
        );
    }

    private static List<FieldSpec> desertFlatsFields() {
        return List.of(
                decimal("biomes.desert_flats.large_scale"),
                decimal("biomes.desert_flats.terrain_range"),
                decimal("biomes.desert_flats.layer_height"),
                decimal("biomes.desert_flats.distortion_scale"),
                decimal("biomes.desert_flats.distortion_strength"),
                decimal("biomes.desert_flats.erosion.large_scale"),
                decimal("biomes.desert_flats.erosion.large_strength"),
                decimal("biomes.desert_flats.erosion.small_scale"),
                decimal("biomes.desert_flats.erosion.small_strength"),
                decimal("biomes.desert_flats.transition_start"),
                decimal("biomes.desert_flats.transition_end")
        );
    }

    private static List<FieldSpec> windScouredFields() {
        return List.of(
                decimal("biomes.wind_scoured_flats.wind_direction_degrees"),
                decimal("biomes.wind_scoured_flats.broad_scale"),
                decimal("biomes.wind_scoured_flats.broad_amplitude"),
                decimal("biomes.wind_scoured_flats.wind_along_scale"),
                decimal("biomes.wind_scoured_flats.wind_across_scale"),
                decimal("biomes.wind_scoured_flats.wind_amplitude"),
                decimal("biomes.wind_scoured_flats.detail_along_scale"),
                decimal("biomes.wind_scoured_flats.detail_across_scale"),
                decimal("biomes.wind_scoured_flats.detail_amplitude"),
                decimal("biomes.wind_scoured_flats.distortion_scale"),
                decimal("biomes.wind_scoured_flats.distortion_strength"),
                decimal("biomes.wind_scoured_flats.erosion.large_scale"),
                decimal("biomes.wind_scoured_flats.erosion.large_strength"),
                decimal("biomes.wind_scoured_flats.erosion.small_scale"),
                decimal("biomes.wind_scoured_flats.erosion.small_strength")
        );
    }

    private static List<FieldSpec> dryBasinFields() {
        return List.of(
                decimal("biomes.dry_basins.basin_scale"),
                decimal("biomes.dry_basins.maximum_depth"),
                decimal("biomes.dry_basins.basin_edge"),
                decimal("biomes.dry_basins.basin_floor"),
                decimal("biomes.dry_basins.floor_scale"),
                decimal("biomes.dry_basins.floor_amplitude"),
                decimal("biomes.dry_basins.distortion_scale"),
                decimal("biomes.dry_basins.distortion_strength"),
                decimal("biomes.dry_basins.erosion.large_scale"),
                decimal("biomes.dry_basins.erosion.large_strength"),
                decimal("biomes.dry_basins.erosion.small_scale"),
                decimal("biomes.dry_basins.erosion.small_strength")
        );
    }

    /**
     * cell_size is the only integer field here; the rest parse as doubles.
     */
    private static List<FieldSpec> tornFlatsFields() {
        return List.of(
                integer("biomes.torn_flats.territory.cell_size"),
                decimal("biomes.torn_flats.territory.minimum_diameter"),
                decimal("biomes.torn_flats.territory.maximum_diameter"),
                decimal("biomes.torn_flats.territory.boundary_blend_width"),
                decimal("biomes.torn_flats.territory.spawn_chance"),
                decimal("biomes.torn_flats.territory.center_jitter"),
                decimal("biomes.torn_flats.broad_scale"),
                decimal("biomes.torn_flats.broad_amplitude"),
                decimal("biomes.torn_flats.broken_scale"),
                decimal("biomes.torn_flats.broken_amplitude"),
                decimal("biomes.torn_flats.cut_direction_degrees"),
                decimal("biomes.torn_flats.cut_along_scale"),
                decimal("biomes.torn_flats.cut_across_scale"),
                decimal("biomes.torn_flats.cut_depth"),
                decimal("biomes.torn_flats.cut_start"),
                decimal("biomes.torn_flats.cut_full"),
                decimal("biomes.torn_flats.small_cut_scale"),
                decimal("biomes.torn_flats.small_cut_depth"),
                decimal("biomes.torn_flats.small_cut_start"),
                decimal("biomes.torn_flats.small_cut_full"),
                decimal("biomes.torn_flats.distortion_scale"),
                decimal("biomes.torn_flats.distortion_strength"),
                decimal("biomes.torn_flats.erosion.large_scale"),
                decimal("biomes.torn_flats.erosion.large_strength"),
                decimal("biomes.torn_flats.erosion.small_scale"),
                decimal("biomes.torn_flats.erosion.small_strength")
        );
    }

    /**
     * As in the torn flats list, the territory cell size is the only integer field.
     */
    private static List<FieldSpec> rockyBarrensFields() {
        return List.of(
                integer("biomes.rocky_barrens.territory.cell_size"),
                decimal("biomes.rocky_barrens.territory.minimum_diameter"),
                decimal("biomes.rocky_barrens.territory.maximum_diameter"),
                decimal("biomes.rocky_barrens.territory.boundary_blend_width"),
                decimal("biomes.rocky_barrens.territory.spawn_chance"),
                decimal("biomes.rocky_barrens.territory.center_jitter"),
                decimal("biomes.rocky_barrens.broad_scale"),
                decimal("biomes.rocky_barrens.broad_minimum_height"),
                decimal("biomes.rocky_barrens.broad_maximum_height"),
                decimal("biomes.rocky_barrens.outcrop_scale"),
                decimal("biomes.rocky_barrens.outcrop_height"),
                decimal("biomes.rocky_barrens.outcrop_start"),
                decimal("biomes.rocky_barrens.outcrop_full"),
                decimal("biomes.rocky_barrens.height_variation_scale"),
                decimal("biomes.rocky_barrens.height_variation_minimum"),
                decimal("biomes.rocky_barrens.height_variation_maximum"),
                decimal("biomes.rocky_barrens.detail_scale"),
                decimal("biomes.rocky_barrens.detail_amplitude"),
                decimal("biomes.rocky_barrens.distortion_scale"),
                decimal("biomes.rocky_barrens.distortion_strength"),
                decimal("biomes.rocky_barrens.erosion.large_scale"),
                decimal("biomes.rocky_barrens.erosion.large_strength"),
                decimal("biomes.rocky_barrens.erosion.small_scale"),
                decimal("biomes.rocky_barrens.erosion.small_strength")
        );
    }

    /**
     * owner_grid_spacing is the only integer field; the rest parse as doubles.
     */
    private static List<FieldSpec> canyonFields() {
        return List.of(
                integer("biomes.canyons.owner_grid_spacing"),
                decimal("biomes.canyons.minimum_diameter"),
                decimal("biomes.canyons.maximum_diameter"),
                decimal("biomes.canyons.spawn_chance"),
                decimal("biomes.canyons.center_jitter"),
                decimal("biomes.canyons.minimum_entrance_spacing"),
                decimal("biomes.canyons.maximum_entrance_spacing"),
                decimal("biomes.canyons.minimum_corridor_half_width"),
                decimal("biomes.canyons.maximum_corridor_half_width"),
                decimal("biomes.canyons.floor_rise"),
                decimal("biomes.canyons.base_summit_height"),
                decimal("biomes.canyons.ravine_entrance_chance"),
                decimal("biomes.canyons.minimum_ravine_length"),
                decimal("biomes.canyons.maximum_ravine_length"),
                decimal("biomes.canyons.ravine_width_multiplier"),
                decimal("biomes.canyons.ravine_depth")
        );
    }

    /**
     * Joins the prefix and each name with a dot, so "biomes.distribution" and "biome_scale" give
     * "biomes.distribution.biome_scale"; every result is a decimal field.
     */
    private static List<FieldSpec> fields(String prefix, String... names) {
        return Arrays.stream(names)
                .map(name -> decimal(prefix + "." + name))
                .toList();
    }

    private static FieldSpec decimal(String path) {
        return new FieldSpec(path, labelFromPath(path), false);
    }

    private static FieldSpec integer(String path) {
        return new FieldSpec(path, labelFromPath(path), true);
    }

    /**
     * Takes the last segment, swaps underscores for spaces and capitalises the first letter:
     * "biomes.canyons.owner_grid_spacing" becomes "Owner grid spacing". The segment must be
     * non-empty, since charAt(0) is read.
     */
    private static String labelFromPath(String path) {
        String[] parts = path.split("\\.");
        String name = parts[parts.length - 1].replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Path locates the value in the JSON tree, label is shown beside the box, and integer selects
     * both the input filter and the parse used on Apply.
     */
    private record FieldSpec(String path, String label, boolean integer) {
    }

    /**
     * Each constant selects one field list in fieldsFor; displayName becomes this screen's title
     * and description is offered through its accessor for other screens.
     */
    public enum Category {
        DISTRIBUTION(
                "Biome Distribution",
                "Large-scale biome size, warping, and transition thresholds."
        ),
        DUNES(
                "Dune Fields",
                "Dune shape, ridges, sweep, surface detail, and interdunes."
        ),
        DESERT_FLATS(
                "Desert Flats",
                "Layered flats, distortion, transitions, and erosion."
        ),
        WIND_SCOURED_FLATS(
                "Wind-Scoured Flats",
                "Directional wind formations and eroded surface detail."
        ),
        DRY_BASINS(
                "Dry Basins",
                "Basin depth, floor shape, distortion, and erosion."
        ),
        TORN_FLATS(
                "Torn Flats",
                "Territory placement, cuts, broken terrain, and erosion."
        ),
        ROCKY_BARRENS(
                "Rocky Barrens",
                "Territory placement, rocky rises, and outcrops."
        ),
        CANYONS(
                "Canyons",
                "Canyon frequency, size, spacing, and center jitter."
        );

        private final String displayName;
        private final String description;

        Category(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String displayName() {
            return displayName;
        }

        public String description() {
            return description;
        }
    }
}

/*
 * Builds a scrollable form of sixteen decoration settings under three headings, filled from a
 * config snapshot taken when the screen opens. On Apply it parses the fields into a new decoration
 * record, validates the whole config and saves it through BarrenPresetEditingSession. Each init
 * lays widgets out in a content space measured from VIEW_TOP by contentY offsets.
 * updateFieldPositions then shifts them by scrollAmount and hides any that fall outside the view
 * band. The FieldEntry and SectionEntry lists are filled by init and read by scrolling and render,
 * and parse or save failures arrive as IllegalArgumentException and become the red message line.
 */
package net.pridevan.barren.client.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.pridevan.barren.worldgen.config.BarrenConfigValidator;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable preset return screen for barren decoration settings. */
public final class BarrenDecorationsConfigScreen extends Screen {
    /**
     * Top edge of the scrolling band in screen pixels; the title at y 20 and the range hint at y
     * 38 sit above it and never scroll.
     */
    private static final int VIEW_TOP = 58;
    /**
     * Vertical step between field rows, and also the distance one scroll-wheel notch moves the
     * content.
     */
    private static final int ROW_HEIGHT = 28;
    private static final int FIELD_WIDTH = 150;
    /**
     * Total width of a label plus its field; the form is centred on the screen and the field takes
     * the rightmost FIELD_WIDTH pixels, leaving 280 for the label.
     */
    private static final int FORM_WIDTH = 430;

    /**
     * Screen shown again after a successful Apply without warnings, or on Cancel or close.
     */
    private final Screen parent;
    /**
     * This snapshot is taken once, at construction. Every init rebuilds the fields from it, then
     * puts back the text typed before a rebuild.
     */
    private final BarrenWorldgenConfig originalConfig;
    /**
     * One entry per edit box in creation order; init relies on that order to carry typed text
     * across rebuilds.
     */
    private final List<FieldEntry> fields = new ArrayList<>();
    private final List<SectionEntry> sections = new ArrayList<>();

    private EditBox cellSizeField;
    private EditBox candidatesPerCellField;
    private EditBox broadHabitatScaleField;
    private EditBox detailHabitatScaleField;
    private EditBox sparseBackgroundChanceField;
    private EditBox grassClusterRadiusField;
    private EditBox shrubClusterRadiusField;
    private EditBox sandstoneRockChanceField;
    private EditBox minimumDriftwoodSlabsField;
    private EditBox maximumDriftwoodSlabsField;
    private EditBox dryBasinBoulderChanceField;
    private EditBox desertFlatsBoulderChanceField;
    private EditBox windScouredBoulderChanceField;
    private EditBox tornFlatsBoulderChanceField;
    private EditBox rockyBarrensBoulderChanceField;
    private EditBox duneFieldBoulderChanceField;

    /**
     * Height of all rows plus an 8-pixel margin; set by init and used to bound scrolling.
     */
    private int contentHeight;
    /**
     * Scroll offset in pixels, 0 at the top; init does not reset it but clamps it again, so the
     * position survives a rebuild.
     */
    private double scrollAmount;
    /**
     * Null when there is nothing to show; render prefers the error over the warning.
     */
    private String errorMessage;
    private String warningMessage;

    public BarrenDecorationsConfigScreen(Screen parent) {
        super(Component.literal("Barren Decoration Settings"));
        this.parent = parent;
        this.originalConfig = BarrenPresetEditingSession.currentConfig();
    }

    @Override
    protected void init() {
        // Copied before clearing, because the boxes from the previous init still hold what the
        // user typed.
        List<FieldEntry> previousFields = List.copyOf(fields);
        fields.clear();
        sections.clear();

        BarrenWorldgenConfig.DecorationSettings settings = originalConfig.decorations();

        // Offsets are in content space: the Distribution heading sits at 4, the first row at 28,
        // and each later row 28 below, so the five rows end at 140.
        int contentY = 4;
        sections.add(new SectionEntry("Distribution", contentY));
        contentY += 24;
        cellSizeField = addIntegerField("Cell size", settings.cellSize(), contentY);
        contentY += ROW_HEIGHT;
        candidatesPerCellField = addIntegerField("Candidates per cell", settings.candidatesPerCell(), contentY);
        contentY += ROW_HEIGHT;
        broadHabitatScaleField = addDecimalField("Broad habitat scale", settings.broadHabitatScale(), contentY);
        contentY += ROW_HEIGHT;
        detailHabitatScaleField = addDecimalField("Detail habitat scale", settings.detailHabitatScale(), contentY);
        contentY += ROW_HEIGHT;
        sparseBackgroundChanceField = addDecimalField("Sparse-background chance",
                settings.sparseBackgroundChance(), contentY);

        // The 38-pixel step clears the last row's 20-pixel box before the next heading, so Cluster
        // Appearance lands at 178 and its first row at 202.
        contentY += 38;
        sections.add(new SectionEntry("Cluster Appearance", contentY));
        contentY += 24;
        grassClusterRadiusField = addIntegerField("Grass cluster radius", settings.grassClusterRadius(), contentY);
        contentY += ROW_HEIGHT;
        shrubClusterRadiusField = addIntegerField("Shrub cluster radius", settings.shrubClusterRadius(), contentY);
        contentY += ROW_HEIGHT;
        sandstoneRockChanceField = addDecimalField("Sandstone rock chance",
                settings.sandstoneRockChance(), contentY);
        contentY += ROW_HEIGHT;
        minimumDriftwoodSlabsField = addIntegerField("Minimum driftwood slabs",
                settings.minimumDriftwoodSlabs(), contentY);
        contentY += ROW_HEIGHT;
        maximumDriftwoodSlabsField = addIntegerField("Maximum driftwood slabs",
                settings.maximumDriftwoodSlabs(), contentY);

        contentY += 38;
        // Boulder Frequency lands at 352, and its six rows run from 376 to 516.
        sections.add(new SectionEntry("Boulder Frequency", contentY));
        contentY += 24;
        dryBasinBoulderChanceField = addDecimalField("Dry Basins",
                settings.dryBasinBoulderChance(), contentY);
        contentY += ROW_HEIGHT;
        desertFlatsBoulderChanceField = addDecimalField("Desert Flats",
                settings.desertFlatsBoulderChance(), contentY);
        contentY += ROW_HEIGHT;
        windScouredBoulderChanceField = addDecimalField("Wind-Scoured Flats",
                settings.windScouredBoulderChance(), contentY);
        contentY += ROW_HEIGHT;
        tornFlatsBoulderChanceField = addDecimalField("Torn Flats",
                settings.tornFlatsBoulderChance(), contentY);
        contentY += ROW_HEIGHT;
        rockyBarrensBoulderChanceField = addDecimalField("Rocky Barrens",
                settings.rockyBarrensBoulderChance(), contentY);
        contentY += ROW_HEIGHT;
        duneFieldBoulderChanceField = addDecimalField("Dune Fields",
                settings.duneFieldBoulderChance(), contentY);
        contentY += ROW_HEIGHT;

        // The last step leaves contentY at 544, so contentHeight is 552.
        contentHeight = contentY + 8;
        // The fields are built in the same order each time, so each takes its predecessor's text.
        for (int index = 0; index < previousFields.size(); index++) {
            fields.get(index).field().setValue(previousFields.get(index).field().getValue());
        }

        // Apply and Cancel sit below the scrolling band, 38 pixels above the bottom edge, and
        // scrolling does not move them.
        addRenderableWidget(Button.builder(Component.literal("Apply"), ignored -> applyChanges())
                .bounds(width / 2 - 154, height - 38, 150, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), ignored -> onClose())
                .bounds(width / 2 + 4, height - 38, 150, 20)
                .build());

        // Clamping comes before positioning because a new screen height can shrink the scroll
        // range below the kept scrollAmount.
        clampScroll();
        updateFieldPositions();
    }

    /**
     * The filter is set before the value, so the initial text is checked by it; a stored int
     * becomes plain digits.
     */
    private EditBox addIntegerField(String label, int value, int contentY) {
        EditBox field = createField(label, contentY);
        field.setFilter(BarrenDecorationsConfigScreen::isIntegerInput);
        field.setValue(Integer.toString(value));
        return field;
    }

    private EditBox addDecimalField(String label, double value, int contentY) {
        EditBox field = createField(label, contentY);
        field.setFilter(BarrenDecorationsConfigScreen::isDecimalInput);
        // toPlainString avoids exponent notation that isDecimalInput would reject, so 1.0E-4
        // becomes 0.00010.
        field.setValue(BigDecimal.valueOf(value).toPlainString());
        return field;
    }

    /**
     * The box is first placed at its unscrolled y, and updateFieldPositions moves it later. Adding
     * it to fields and to the widgets in one place keeps the two in step.
     */
    private EditBox createField(String label, int contentY) {
        int formX = width / 2 - FORM_WIDTH / 2;
        int fieldX = formX + FORM_WIDTH - FIELD_WIDTH;
        EditBox field = new EditBox(font, fieldX, VIEW_TOP + contentY, FIELD_WIDTH, 20, Component.literal(label));
        // Sixteen characters bound what can be typed, but a long digit run can still exceed the
        // int range, which parseInteger reports.
        field.setMaxLength(16);
        fields.add(new FieldEntry(label, field, contentY));
        addRenderableWidget(field);
        return field;
    }

    private void applyChanges() {
        clearMessages();
        try {
            // The arguments are positional, so their order must match the record's constructor;
            // two of the same type swapped would compile and store values under the wrong setting.
            BarrenWorldgenConfig.DecorationSettings decorations = new BarrenWorldgenConfig.DecorationSettings(
                    parseInteger(cellSizeField, "Cell size"),
                    parseInteger(candidatesPerCellField, "Candidates per cell"),
                    parseDecimal(broadHabitatScaleField, "Broad habitat scale"),
                    parseDecimal(detailHabitatScaleField, "Detail habitat scale"),
                    parseDecimal(sparseBackgroundChanceField, "Sparse-background chance"),
                    parseInteger(grassClusterRadiusField, "Grass cluster radius"),
                    parseInteger(shrubClusterRadiusField, "Shrub cluster radius"),
                    parseDecimal(sandstoneRockChanceField, "Sandstone rock chance"),
                    parseInteger(minimumDriftwoodSlabsField, "Minimum driftwood slabs"),
                    parseInteger(maximumDriftwoodSlabsField, "Maximum driftwood slabs"),
                    parseDecimal(dryBasinBoulderChanceField, "Dry Basin boulder chance"),
                    parseDecimal(desertFlatsBoulderChanceField, "Desert Flats boulder chance"),
                    parseDecimal(windScouredBoulderChanceField, "Wind-Scoured Flats boulder chance"),
                    parseDecimal(tornFlatsBoulderChanceField, "Torn Flats boulder chance"),
                    parseDecimal(rockyBarrensBoulderChanceField, "Rocky Barrens boulder chance"),
                    parseDecimal(duneFieldBoulderChanceField, "Dune Field boulder chance"));

            // Only the decoration section changes; version, name and the other sections are taken
            // unchanged from the snapshot.
            BarrenWorldgenConfig editedConfig = new BarrenWorldgenConfig(
                    originalConfig.version(),
                    originalConfig.name(),
                    originalConfig.general(),
                    originalConfig.biomes(),
                    decorations,
                    originalConfig.advanced());

            BarrenConfigValidator.ValidationResult validation =
                    BarrenConfigValidator.validate(editedConfig);
            // Only the first error or warning is shown, and an invalid config is not saved.
            if (!validation.isValid()) {
                errorMessage = validation.errors().getFirst();
                return;
            }
            if (!validation.warnings().isEmpty()) {
                warningMessage = validation.warnings().getFirst();
            }

            BarrenPresetEditingSession.save(editedConfig);
            // A warning keeps the screen open so it is seen; the config is saved either way.
            if (warningMessage == null) {
                Minecraft.getInstance().setScreen(parent);
            }
        } catch (IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);
        }
    }

    /**
     * Parses the trimmed text. An empty box gets its own message; any other failure, such as
     * "99999999999" overflowing int, gets the whole-number message.
     */
    private static int parseInteger(EditBox field, String settingName) {
        String text = field.getValue().trim();
        if (text.isEmpty()) {
            throw new IllegalArgumentException(settingName + " must not be empty.");
        }

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(settingName + " must be a whole number.");
        }
    }

    /**
     * A lone "." passes the input filter but fails Double.parseDouble here. The isFinite check
     * sends any non-finite result through the same catch, so it gets one message.
     */
    private static double parseDecimal(EditBox field, String settingName) {
        String text = field.getValue().trim();
        if (text.isEmpty()) {
            throw new IllegalArgumentException(settingName + " must not be empty.");
        }

        try {
            double value = Double.parseDouble(text);
            if (!Double.isFinite(value)) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(settingName + " must be a finite number.");
        }
    }

    /**
     * Runs on every edit; empty is allowed so the box can be cleared, and only digits pass, so a
     * minus sign cannot be typed.
     */
    private static boolean isIntegerInput(String value) {
        if (value.isEmpty()) {
            return true;
        }
        for (int index = 0; index < value.length(); index++) {
            if (!Character.isDigit(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts digits with at most one '.': "1.25" and ".5" pass, "1.2.3" fails at the second
     * point, and any sign or exponent letter fails.
     */
    private static boolean isDecimalInput(String value) {
        if (value.isEmpty()) {
            return true;
        }

        boolean decimalPointFound = false;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (character == '.') {
                if (decimalPointFound) {
                    return false;
                }
                decimalPointFound = true;
            } else if (!Character.isDigit(character)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The band ends 52 pixels above the bottom, leaving room for the message line at height - 50
     * and the buttons at height - 38.
     */
    private int viewBottom() {
        return height - 52;
    }

    /**
     * Floored at 0, so a very short window yields no negative height.
     */
    private int visibleHeight() {
        return Math.max(0, viewBottom() - VIEW_TOP);
    }

    /**
     * Example: with height 400 the view runs from 58 to 348, which is 290 pixels, so the maximum
     * scroll is 552 - 290 = 262; it is 0 when everything fits.
     */
    private double maximumScroll() {
        return Math.max(0, contentHeight - visibleHeight());
    }

    private void clampScroll() {
        scrollAmount = Math.max(0.0D, Math.min(maximumScroll(), scrollAmount));
    }

    /**
     * A box is shown only if its whole 20-pixel height fits between VIEW_TOP and viewBottom, so
     * partly clipped rows are hidden.
     */
    private void updateFieldPositions() {
        int bottom = viewBottom();
        for (FieldEntry entry : fields) {
            // scrollAmount is truncated to whole pixels; at scroll 0 the cell-size box sits at 58
            // + 28 = 86.
            int y = VIEW_TOP + entry.contentY() - (int) scrollAmount;
            entry.field().setY(y);
            entry.field().visible = y >= VIEW_TOP && y + entry.field().getHeight() <= bottom;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only wheel events over the band scroll the form; elsewhere they go to the default
        // handling.
        if (mouseY >= VIEW_TOP && mouseY < viewBottom()) {
            // A positive scrollY lowers scrollAmount and moves the content down by one 28-pixel
            // row per notch.
            scrollAmount -= scrollY * ROW_HEIGHT;
            clampScroll();
            updateFieldPositions();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(font,
                Component.literal("Chance values use the range 0.0\u20131.0"),
                width / 2,
                38,
                0xFFAAAAAA);

        int formX = width / 2 - FORM_WIDTH / 2;
        for (SectionEntry section : sections) {
            // Headings use the same offset as fields but are drawn whenever their top is in the
            // band, with the text 4 pixels lower.
            int y = VIEW_TOP + section.contentY() - (int) scrollAmount;
            if (y >= VIEW_TOP && y < viewBottom()) {
                guiGraphics.drawString(font, Component.literal(section.label()),
                        formX, y + 4, 0xFFFFD27F);
            }
        }

        for (FieldEntry entry : fields) {
            // Labels follow their box's visibility, so a hidden row draws neither.
            if (!entry.field().visible) {
                continue;
            }
            // Drawn 6 pixels below the box top to line up with the text inside the 20-pixel box.
            guiGraphics.drawString(font, Component.literal(entry.label()),
                    formX, entry.field().getY() + 6, 0xFFFFFFFF);
        }

        // The message line sits just under the scrolling band and above the buttons.
        if (errorMessage != null) {
            guiGraphics.drawCenteredString(font, Component.literal(errorMessage),
                    width / 2, height - 50, 0xFFFF6060);
        } else if (warningMessage != null) {
            guiGraphics.drawCenteredString(font, Component.literal(warningMessage),
                    width / 2, height - 50, 0xFFFFC060);
        }
    }

    private void clearMessages() {
        errorMessage = null;
        warningMessage = null;
    }

    /**
     * Falls back to the exception's class name when it carries no message text.
     */
    private static String readableMessage(Exception exception) {
        String message = exception.getMessage();
        return (message == null || message.isBlank())
                ? exception.getClass().getSimpleName()
                : message;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * contentY is the row's offset inside the scrolled content, not a screen coordinate.
     */
    private record FieldEntry(String label, EditBox field, int contentY) {
    }

    private record SectionEntry(String label, int contentY) {
    }
}

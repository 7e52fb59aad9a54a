/*
 * Shows a fixed, non-scrolling form for the general section of the config: four integer fields,
 * one decimal field and a toggle for vanilla structures, all filled from a snapshot taken at
 * construction. On Apply it parses these into new general settings, validates the whole config and
 * saves it through BarrenPresetEditingSession. init places the widgets and render draws the
 * labels, both at row y = 58 + 28 × index, so the two must change together. The toggle's state is
 * kept in a field outside init, while the edit boxes are rebuilt from the snapshot on every init.
 */
package net.pridevan.barren.client.config;

import java.math.BigDecimal;

import net.pridevan.barren.worldgen.config.BarrenConfigValidator;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Focused return screen for core barren generation settings. */
public final class BarrenGeneralConfigScreen extends Screen {
    /**
     * The form is LABEL_WIDTH + 12 + FIELD_WIDTH = 332 pixels wide, centred on the screen, with
     * fields starting 182 pixels from its left edge.
     */
    private static final int LABEL_WIDTH = 170;
    private static final int FIELD_WIDTH = 150;
    private static final int ROW_HEIGHT = 28;

    private final Screen parent;
    private final BarrenWorldgenConfig originalConfig;

    private EditBox minimumYField;
    private EditBox worldHeightField;
    private EditBox seaLevelField;
    private EditBox desertBaseHeightField;
    private EditBox regionSizeField;
    private Button structuresButton;
    /**
     * Kept on the screen rather than in a widget, so a toggled value survives a rebuild by init;
     * it starts from the snapshot.
     */
    private boolean disableVanillaStructures;
    private String errorMessage;
    private String warningMessage;

    public BarrenGeneralConfigScreen(Screen parent) {
        super(Component.literal("Barren General Settings"));
        this.parent = parent;
        this.originalConfig = BarrenPresetEditingSession.currentConfig();
        this.disableVanillaStructures = originalConfig.general().disableVanillaStructures();
    }

    @Override
    protected void init() {
        BarrenWorldgenConfig.GeneralSettings general = originalConfig.general();
        int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
        int formX = width / 2 - formWidth / 2;
        int fieldX = formX + LABEL_WIDTH + 12;
        // Rows start at y 58 and step by 28, so the structures toggle on row 5 sits at 198.
        int firstY = 58;

        minimumYField = createIntegerField(fieldX, firstY, general.minimumY());
        worldHeightField = createIntegerField(fieldX, firstY + ROW_HEIGHT, general.worldHeight());
        seaLevelField = createIntegerField(fieldX, firstY + ROW_HEIGHT * 2, general.seaLevel());
        desertBaseHeightField = createDecimalField(fieldX, firstY + ROW_HEIGHT * 3, general.desertBaseHeight());
        regionSizeField = createIntegerField(fieldX, firstY + ROW_HEIGHT * 4, general.regionSize());

        addRenderableWidget(minimumYField);
        addRenderableWidget(worldHeightField);
        addRenderableWidget(seaLevelField);
        addRenderableWidget(desertBaseHeightField);
        addRenderableWidget(regionSizeField);

        // The handler reads structuresButton, which is assigned before any click can run it, and
        // relabels the button after each flip.
        structuresButton = Button.builder(structuresButtonLabel(), ignored -> {
            disableVanillaStructures = !disableVanillaStructures;
            structuresButton.setMessage(structuresButtonLabel());
        }).bounds(fieldX, firstY + ROW_HEIGHT * 5, FIELD_WIDTH, 20).build();
        addRenderableWidget(structuresButton);

        addRenderableWidget(Button.builder(Component.literal("Apply"), ignored -> applyChanges())
                .bounds(width / 2 - 154, height - 38, 150, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), ignored -> onClose())
                .bounds(width / 2 + 4, height - 38, 150, 20)
                .build());
    }

    private EditBox createIntegerField(int x, int y, int value) {
        EditBox field = new EditBox(font, x, y, FIELD_WIDTH, 20, Component.empty());
        // Twelve characters allow a sign and eleven digits, more than an int can hold, so overflow
        // is caught in parseInteger.
        field.setMaxLength(12);
        field.setFilter(BarrenGeneralConfigScreen::isIntegerInput);
        field.setValue(Integer.toString(value));
        return field;
    }

    private EditBox createDecimalField(int x, int y, double value) {
        EditBox field = new EditBox(font, x, y, FIELD_WIDTH, 20, Component.empty());
        field.setMaxLength(20);
        field.setFilter(BarrenGeneralConfigScreen::isDecimalInput);
        // The filter is set first, so it checks this initial text; toPlainString keeps out the
        // exponent notation that isDecimalInput would reject.
        field.setValue(BigDecimal.valueOf(value).toPlainString());
        return field;
    }

    private void applyChanges() {
        clearMessages();
        try {
            // Positional arguments, so their order must match the record's constructor.
            BarrenWorldgenConfig.GeneralSettings editedGeneral = new BarrenWorldgenConfig.GeneralSettings(
                    parseInteger(minimumYField, "Minimum Y"),
                    parseInteger(worldHeightField, "World height"),
                    parseInteger(seaLevelField, "Sea level"),
                    parseDouble(desertBaseHeightField, "Desert base height"),
                    parseInteger(regionSizeField, "Region size"),
                    disableVanillaStructures);

            // Only the general section changes; everything else is taken unchanged from the
            // snapshot.
            BarrenWorldgenConfig editedConfig = new BarrenWorldgenConfig(
                    originalConfig.version(),
                    originalConfig.name(),
                    editedGeneral,
                    originalConfig.biomes(),
                    originalConfig.decorations(),
                    originalConfig.advanced());
            BarrenConfigValidator.ValidationResult validation =
                    BarrenConfigValidator.validate(editedConfig);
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
     * The filter admits "" and a lone "-", which are caught first. After that, a
     * NumberFormatException can only come from values beyond the int range, such as
     * "-99999999999".
     */
    private static int parseInteger(EditBox field, String settingName) {
        String value = field.getValue().trim();
        if (value.isEmpty() || value.equals("-")) {
            throw new IllegalArgumentException(settingName + " must contain a whole number.");
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(settingName + " is outside the supported whole-number range.");
        }
    }

    /**
     * "", "-", "." and "-." are the strings the decimal filter admits that hold no digit, so they
     * get the must-contain message. Any other failure, and any non-finite result, gets the
     * finite-number message.
     */
    private static double parseDouble(EditBox field, String settingName) {
        String value = field.getValue().trim();
        if (value.isEmpty() || value.equals("-") || value.equals(".") || value.equals("-.")) {
            throw new IllegalArgumentException(settingName + " must contain a number.");
        }
        try {
            double parsed = Double.parseDouble(value);
            if (!Double.isFinite(parsed)) {
                throw new NumberFormatException();
            }
            return parsed;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(settingName + " must contain a finite number.");
        }
    }

    /**
     * An optional leading minus then digits, so a partly typed "-" stays editable.
     */
    private static boolean isIntegerInput(String value) {
        return value.matches("-?[0-9]*");
    }

    /**
     * "-1.5", "-." and "3." pass; "1.2.3" and "1e5" do not.
     */
    private static boolean isDecimalInput(String value) {
        return value.matches("-?[0-9]*\\.?[0-9]*");
    }

    private Component structuresButtonLabel() {
        // "Disabled" means vanilla structures are turned off.
        return Component.literal(disableVanillaStructures ? "Disabled" : "Enabled");
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 22, 0xFFFFFFFF);

        // The same geometry as init; changes to row spacing or widths must be made in both places.
        int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
        int formX = width / 2 - formWidth / 2;
        int firstY = 58;
        drawLabel(guiGraphics, "Minimum Y", formX, firstY);
        drawLabel(guiGraphics, "World height", formX, firstY + ROW_HEIGHT);
        drawLabel(guiGraphics, "Sea level", formX, firstY + ROW_HEIGHT * 2);
        drawLabel(guiGraphics, "Desert base height", formX, firstY + ROW_HEIGHT * 3);
        drawLabel(guiGraphics, "Region size", formX, firstY + ROW_HEIGHT * 4);
        drawLabel(guiGraphics, "Vanilla structures", formX, firstY + ROW_HEIGHT * 5);

        renderMessages(guiGraphics);
    }

    private void drawLabel(GuiGraphics guiGraphics, String label, int x, int fieldY) {
        // Labels sit 6 pixels below the field's top and are drawn without shadow.
        guiGraphics.drawString(font, Component.literal(label), x, fieldY + 6, 0xFFFFFFFF, false);
    }

    private void renderMessages(GuiGraphics guiGraphics) {
        // Drawn at height - 64, above the buttons at height - 38; an error hides any warning.
        if (errorMessage != null) {
            guiGraphics.drawCenteredString(font,
                    Component.literal(shorten(errorMessage, 100)),
                    width / 2,
                    height - 64,
                    0xFFFF5555);
        } else if (warningMessage != null) {
            guiGraphics.drawCenteredString(font,
                    Component.literal(shorten(warningMessage, 100)),
                    width / 2,
                    height - 64,
                    0xFFFFAA00);
        }
    }

    private void clearMessages() {
        errorMessage = null;
        warningMessage = null;
    }

    private static String readableMessage(Exception exception) {
        String message = exception.getMessage();
        // Falls back to the exception's class name when it carries no message text.
        return (message == null || message.isBlank())
                ? exception.getClass().getSimpleName()
                : message;
    }

    /**
     * Cuts longer text to maximumLength - 3 characters plus "...", so a 150-character message
     * becomes 97 characters and the ellipsis, 100 in all.
     */
    private static String shorten(String value, int maximumLength) {
        return value.length() <= maximumLength
                ? value
                : value.substring(0, maximumLength - 3) + "...";
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }
}

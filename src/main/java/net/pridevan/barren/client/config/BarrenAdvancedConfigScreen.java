/*
 * Client screen for editing the advanced section of the worldgen config held by
 * BarrenPresetEditingSession. The constructor takes a snapshot of the session config, and init()
 * fills one numeric field and one toggle button from it. Apply parses and validates the field,
 * builds a new config that keeps every other section of the snapshot, and saves it through the
 * session. It then returns to the parent screen unless a validation warning needs to be shown.
 * Cancel and onClose return to the parent without saving.
 */
package net.pridevan.barren.client.config;

import net.pridevan.barren.worldgen.config.BarrenConfigValidator;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BarrenAdvancedConfigScreen extends Screen {

  private static final int LABEL_WIDTH = 190;

  private static final int FIELD_WIDTH = 150;

  private static final int ROW_HEIGHT = 32;

  private final Screen parent;

  /**
   * Read once in the constructor, so re-running init() reseeds the text field from this snapshot
   * rather than from unsaved edits.
   */
  private final BarrenWorldgenConfig originalConfig;

  private EditBox maximumCachedRidgesField;

  private Button debugInformationButton;

  /**
   * The toggle state lives here rather than in the widget, so the button label and the applied
   * value share one source.
   */
  private boolean showDebugInformation;

  /**
   * The error and the warning share one screen position, and renderMessages draws the error in
   * preference to the warning.
   */
  private String errorMessage;

  private String warningMessage;

  public BarrenAdvancedConfigScreen(Screen parent) {
    super(Component.literal("Barren Advanced Settings"));
    this.parent = parent;
    this.originalConfig = BarrenPresetEditingSession.currentConfig();
    this.showDebugInformation = this.originalConfig.advanced().showDebugInformation();
  }

  @Override
  protected void init() {
    BarrenWorldgenConfig.AdvancedSettings advanced = this.originalConfig.advanced();

    // With the constants, formWidth is 190 + 12 + 150 = 352. On a 480-wide screen, formX is 240 -
    // 176 = 64 and fieldX is 64 + 202 = 266.
    int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
    int formX = this.width / 2 - formWidth / 2;
    int fieldX = formX + LABEL_WIDTH + 12;
    int firstY = 72;

    this.maximumCachedRidgesField = new EditBox(
      this.font,
      fieldX,
      firstY,
      FIELD_WIDTH,
      20,
      Component.literal("Maximum cached dune ridges")
    );
    // Six digits, together with the digit-only filter, caps typed input at 999999, well inside the
    // int range. The limit and filter are set before setValue, so they apply to the initial value
    // as well.
    this.maximumCachedRidgesField.setMaxLength(6);
    this.maximumCachedRidgesField.setFilter(BarrenAdvancedConfigScreen::isUnsignedIntegerInput);
    this.maximumCachedRidgesField.setValue(Integer.toString(advanced.maximumCachedDuneRidges()));
    addRenderableWidget(this.maximumCachedRidgesField);

    this.debugInformationButton = Button.builder(
      debugInformationButtonLabel(),
      button -> {
        // Only flips the local state and relabels the button; nothing reaches the session until
        // Apply.
        this.showDebugInformation = !this.showDebugInformation;
        this.debugInformationButton.setMessage(debugInformationButtonLabel());
      }
    ).bounds(fieldX, firstY + ROW_HEIGHT, FIELD_WIDTH, 20).build();
    addRenderableWidget(this.debugInformationButton);

    // The two 150-wide buttons sit either side of the centre with an 8-pixel gap, from centre-154
    // to centre-4 and from centre+4 to centre+154.
    addRenderableWidget(Button.builder(Component.literal("Apply"), button -> applyChanges())
      .bounds(this.width / 2 - 154, this.height - 38, 150, 20)
      .build());

    addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
      .bounds(this.width / 2 + 4, this.height - 38, 150, 20)
      .build());
  }

  private void applyChanges() {
    // Clearing first matters, because the later null check on warningMessage decides whether the
    // screen closes.
    clearMessages();

    try {
      BarrenWorldgenConfig.AdvancedSettings editedAdvanced = new BarrenWorldgenConfig.AdvancedSettings(
        parseInteger(this.maximumCachedRidgesField, "Maximum cached dune ridges"),
        this.showDebugInformation
      );

      // Every section except advanced is copied unchanged from the snapshot, so only the two
      // advanced values can change here.
      BarrenWorldgenConfig editedConfig = new BarrenWorldgenConfig(
        this.originalConfig.version(),
        this.originalConfig.name(),
        this.originalConfig.general(),
        this.originalConfig.biomes(),
        this.originalConfig.decorations(),
        editedAdvanced
      );

      BarrenConfigValidator.ValidationResult validation = BarrenConfigValidator.validate(editedConfig);
      if (!validation.isValid()) {
        // Only the first error is shown, and returning before save means an invalid config is
        // never stored.
        this.errorMessage = validation.errors().getFirst();
        return;
      }

      if (!validation.warnings().isEmpty()) {
        this.warningMessage = validation.warnings().getFirst();
      }

      BarrenPresetEditingSession.save(editedConfig);
      // A warning keeps the screen open so it is seen; the config is saved either way.
      if (this.warningMessage == null) {
        Minecraft.getInstance().setScreen(this.parent);
      }
    } catch (IllegalArgumentException exception) {
      // Catches the messages from parseInteger and any other IllegalArgumentException raised while
      // building, validating or saving.
      this.errorMessage = readableMessage(exception);
    }
  }

  /**
   * Input is trimmed first; a blank field gets the "whole number" message and an unparseable one
   * the "range" message. For example, "000123" parses to 123.
   */
  private static int parseInteger(EditBox field, String settingName) {
    String value = field.getValue().trim();
    if (value.isEmpty()) {
      throw new IllegalArgumentException(settingName + " must contain a whole number.");
    }

    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException exception) {
      throw new IllegalArgumentException(settingName + " is outside the supported whole-number range.");
    }
  }

  private static boolean isUnsignedIntegerInput(String value) {
    // The pattern must match the whole string, and an empty string passes, so the field can be
    // cleared while typing; parseInteger then rejects the empty value on Apply.
    return value.matches("[0-9]*");
  }

  private Component debugInformationButtonLabel() {
    return Component.literal(this.showDebugInformation ? "Shown" : "Hidden");
  }

  @Override
  public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    super.render(guiGraphics, mouseX, mouseY, partialTick);

    guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 22, 0xFFFFFFFF);

    int formWidth = LABEL_WIDTH + 12 + FIELD_WIDTH;
    int formX = this.width / 2 - formWidth / 2;
    int firstY = 72;

    drawLabel(guiGraphics, "Maximum cached dune ridges", formX, firstY);
    drawLabel(guiGraphics, "F3 worldgen information", formX, firstY + ROW_HEIGHT);

    // The hint sits below both rows at y = 72 + 32 * 2 + 10 = 146.
    guiGraphics.drawCenteredString(
      this.font,
      Component.literal("Lower cache values use less memory but may regenerate ridge descriptors more frequently."),
      this.width / 2,
      firstY + ROW_HEIGHT * 2 + 10,
      0xFF808080
    );

    renderMessages(guiGraphics);
  }

  private void drawLabel(GuiGraphics guiGraphics, String label, int x, int fieldY) {
    // The 6-pixel offset lines the text up vertically with the 20-pixel-high widget in the same
    // row.
    guiGraphics.drawString(this.font, Component.literal(label), x, fieldY + 6, 0xFFFFFFFF, false);
  }

  private void renderMessages(GuiGraphics guiGraphics) {
    if (this.errorMessage != null) {
      guiGraphics.drawCenteredString(
        this.font,
        Component.literal(shorten(this.errorMessage, 100)),
        this.width / 2,
        this.height - 64,
        0xFFFF5555
      );
      // Returning here keeps a stale warning from drawing over the same spot as the error.
      return;
    }

    if (this.warningMessage != null) {
      guiGraphics.drawCenteredString(
        this.font,
        Component.literal(shorten(this.warningMessage, 100)),
        this.width / 2,
        this.height - 64,
        0xFFFFAA00
      );
    }
  }

  private void clearMessages() {
    this.errorMessage = null;
    this.warningMessage = null;
  }

  private static String readableMessage(Exception exception) {
    String message = exception.getMessage();
    // A null or blank exception message falls back to the exception's simple class name, so
    // something is always shown.
    if (message == null || message.isBlank()) {
      return exception.getClass().getSimpleName();
    }

    return message;
  }

  private static String shorten(String value, int maximumLength) {
    if (value.length() <= maximumLength) {
      return value;
    }

    // A 120-character message becomes its first 97 characters plus "...", exactly 100 in all. This
    // relies on maximumLength being at least 3.
    return value.substring(0, maximumLength - 3) + "...";
  }

  @Override
  public void onClose() {
    // Leaves without saving: the field and toggle edits are dropped, and the parent screen is
    // restored.
    Minecraft.getInstance().setScreen(this.parent);
  }
}

/*
 * Drives a world-creation screen for choosing, creating, renaming and deleting Barren presets and
 * for applying the selected one to the overworld generator. Each `init` pass reloads the preset
 * list from the preset manager, restores which entry is highlighted, rebuilds every widget, and
 * then enables or disables buttons. Most actions change the highlight fields and then call
 * `rebuildScreen`, which runs `init` again. The highlighted id and config are handed to
 * `BarrenPresetEditingSession` before a settings sub-screen opens. `BarrenPresetSelection`
 * supplies the active preset, which drives the check mark, the Select button and the configuration
 * that Done writes into the parent screen's dimensions.
 */
package net.pridevan.barren.client.config;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import net.pridevan.barren.BarrenMod;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenPresetManager;
import net.pridevan.barren.worldgen.config.BarrenPresetSelection;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;

/**
 * Lays out a scrollable preset list on the left and the editor controls on the right. The two
 * panels are centred as one block, and vertical positions are fixed pixel offsets from the top or
 * bottom edge.
 */
public final class BarrenConfigScreen extends Screen {
    private static final int PANEL_GAP = 18;
    private static final int LEFT_PANEL_WIDTH = 290;
    private static final int RIGHT_PANEL_WIDTH = 250;
    /**
     * Y of the first list row. Each row is `ROW_HEIGHT` pixels tall, and the list runs down to
     * `listBottom()`.
     */
    private static final int LIST_TOP = 58;
    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 20;

    private final CreateWorldScreen parent;
    private final BarrenPresetManager presetManager;

    /**
     * Replaced on every `reloadPresets`. It is empty until the first `init` and after a failed
     * listing.
     */
    private List<BarrenPresetManager.PresetEntry> presets = List.of();
    /**
     * Set together with `highlightedConfig`. Controls count a preset as highlighted only when both
     * are non-null.
     */
    private String highlightedPresetId;
    private BarrenWorldgenConfig highlightedConfig;
    /**
     * Vertical list offset in pixels, kept between 0 and `maximumScroll()` by `clampScroll`.
     */
    private double scrollAmount;
    /**
     * Id armed by the first Delete press. A second press on the same id deletes it, and loading
     * any preset clears it.
     */
    private String pendingDeletePresetId;
    /**
     * When set, this is drawn instead of `statusMessage`, because both share one line.
     */
    private String errorMessage;
    private String statusMessage;

    private EditBox nameField;
    private Button selectButton;
    private Button deleteButton;
    private Button renameButton;
    private Button generalButton;
    private Button biomesButton;
    private Button decorationsButton;
    private Button advancedButton;

    public BarrenConfigScreen(CreateWorldScreen parent, WorldCreationContext worldCreationContext) {
        super(Component.literal("Barren World Generation"));
        this.parent = Objects.requireNonNull(parent, "Create World screen cannot be null.");
        Objects.requireNonNull(worldCreationContext, "World creation context cannot be null.");
        // The parent is required because Done and close both return to it.
        this.presetManager = BarrenMod.presetManager();
    }

    /**
     * Runs on first display and again from `rebuildScreen`. Presets are reloaded before the
     * widgets are built so the name field and delete label reflect the restored highlight.
     * `updateControlState` must run last because it writes to the buttons created here.
     */
    @Override
    protected void init() {
        reloadPresets();
        createPresetManagementButtons();
        createEditorControls();
        createDoneButton();
        updateControlState();
    }

    /**
     * 290 + 18 + 250 = 558 pixels for both panels and the gap between them.
     */
    private int totalPanelWidth() {
        return LEFT_PANEL_WIDTH + PANEL_GAP + RIGHT_PANEL_WIDTH;
    }

    /**
     * Centres the combined panels. With a width of 854 this gives 427 - 279 = 148, so the right
     * panel starts at 148 + 290 + 18 = 456.
     */
    private int leftPanelX() {
        return width / 2 - totalPanelWidth() / 2;
    }

    private int leftPanelRight() {
        return leftPanelX() + LEFT_PANEL_WIDTH;
    }

    private int rightPanelX() {
        return leftPanelRight() + PANEL_GAP;
    }

    /**
     * Leaves 112 pixels below the list for two rows of buttons, the selection text, the message
     * line and Done. With a height of 480 the list ends at 368.
     */
    private int listBottom() {
        return height - 112;
    }

    /**
     * Clears messages first. `rebuildScreen` puts back any message set before it called `init`.
     */
    private void reloadPresets() {
        clearMessages();

        try {
            presets = presetManager.listPresets();
            restoreHighlightedPreset();
            clampScroll();
        } catch (IOException exception) {
            presets = List.of();
            highlightedPresetId = null;
            highlightedConfig = null;
            errorMessage = readableMessage(exception);
        }
    }

    /**
     * Picks the highlight in priority order: the previously highlighted id if it is still listed
     * and valid, then the active preset, then the first valid entry, and otherwise none. Each
     * choice reloads the config from the manager. It passes `rebuild=false` because it runs inside
     * `init`, and rebuilding there would recurse.
     */
    private void restoreHighlightedPreset() {
        BarrenPresetManager.PresetEntry retainedEntry = findEntry(highlightedPresetId);
        if (retainedEntry != null && retainedEntry.valid()) {
            loadHighlightedPreset(retainedEntry.id(), false);
            return;
        }

        String activePresetId = BarrenPresetSelection.activePresetId();
        BarrenPresetManager.PresetEntry activeEntry = findEntry(activePresetId);
        if (activeEntry != null && activeEntry.valid()) {
            loadHighlightedPreset(activeEntry.id(), false);
            return;
        }

        presets.stream()
                .filter(BarrenPresetManager.PresetEntry::valid)
                .findFirst()
                .ifPresentOrElse(
                        entry -> loadHighlightedPreset(entry.id(), false),
                        () -> {
                            highlightedPresetId = null;
                            highlightedConfig = null;
                        }
                );
    }

    /**
     * Linear search by exact id. A null id or an unlisted id returns null.
     */
    private BarrenPresetManager.PresetEntry findEntry(String presetId) {
        if (presetId == null) {
            return null;
        }

        return presets.stream()
                .filter(entry -> entry.id().equals(presetId))
                .findFirst()
                .orElse(null);
    }

    /**
     * The highlight fields change only if `loadPreset` succeeds. On failure the previous highlight
     * stays and the error is shown. `rebuild` is true for list clicks, so the name field and
     * button states refresh. Calls from inside `init` pass false.
     */
    private void loadHighlightedPreset(String presetId, boolean rebuild) {
        clearMessages();

        try {
            highlightedConfig = presetManager.loadPreset(presetId);
            highlightedPresetId = presetId;
            // Highlighting any preset disarms a pending delete.
            pendingDeletePresetId = null;
            BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);

            if (rebuild) {
                rebuildScreen();
            }
        } catch (IOException | IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);

            if (rebuild) {
                rebuildScreen();
            }
        }
    }

    private void createPresetManagementButtons() {
        int panelX = leftPanelX();
        // (290 - 6) / 2 = 142 pixels per button, with a 6-pixel gap between the two columns.
        int halfWidth = (LEFT_PANEL_WIDTH - 6) / 2;
        // Two button rows sit 8 and 34 pixels below the list, and each row is 20 pixels tall.
        int firstButtonY = listBottom() + 8;

        addRenderableWidget(Button.builder(
                        Component.literal("New Preset"),
                        ignored -> createNewPreset()
                )
                .bounds(panelX, firstButtonY, halfWidth, BUTTON_HEIGHT)
                .build());

        selectButton = Button.builder(
                        Component.literal("Select"),
                        ignored -> selectHighlightedPreset()
                )
                .bounds(panelX + halfWidth + 6, firstButtonY, halfWidth, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(selectButton);

        // The label comes from `deleteButtonLabel`, so an armed delete still shows "Confirm
        // Delete" after a rebuild.
        deleteButton = Button.builder(
                        deleteButtonLabel(),
                        ignored -> requestDeleteHighlightedPreset()
                )
                .bounds(panelX, firstButtonY + 26, halfWidth, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(deleteButton);

        addRenderableWidget(Button.builder(
                        Component.literal("Open Folder"),
                        ignored -> openPresetFolder()
                )
                .bounds(panelX + halfWidth + 6, firstButtonY + 26, halfWidth, BUTTON_HEIGHT)
                .build());
    }

    private void createEditorControls() {
        int panelX = rightPanelX();

        // Sits under the "Display name" text that `renderEditorPanel` draws at y 64.
        nameField = new EditBox(
                font,
                panelX,
                76,
                RIGHT_PANEL_WIDTH,
                BUTTON_HEIGHT,
                Component.literal("Preset display name")
        );
        nameField.setMaxLength(64);
        // The field is refilled from the stored config on every `init`, so a rebuild replaces any
        // unsaved typing with the saved name.
        if (highlightedConfig != null) {
            nameField.setValue(highlightedConfig.name());
        }
        addRenderableWidget(nameField);

        // The y values 102, 142, 168, 194 and 220 leave room at 126 for the file-name line drawn
        // in `renderEditorPanel`.
        renameButton = Button.builder(
                        Component.literal("Rename"),
                        ignored -> renameHighlightedPreset()
                )
                .bounds(panelX, 102, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(renameButton);

        generalButton = Button.builder(
                        Component.literal("General"),
                        ignored -> openGeneralSettings()
                )
                .bounds(panelX, 142, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(generalButton);

        biomesButton = Button.builder(
                Component.literal("Biomes"),
                ignored -> openBiomeSettings()
        )
                .bounds(panelX, 168, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(biomesButton);

        decorationsButton = Button.builder(
                Component.literal("Decorations"),
                ignored -> openDecorationSettings()
        )
                .bounds(panelX, 194, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(decorationsButton);

        advancedButton = Button.builder(
                        Component.literal("Advanced"),
                        ignored -> openAdvancedSettings()
                )
                .bounds(panelX, 220, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(advancedButton);
    }

    /**
     * Placed 16 pixels below the message line at `height - 54`.
     */
    private void createDoneButton() {
        addRenderableWidget(Button.builder(
                        Component.literal("Done"),
                        ignored -> applyConfigurationAndClose()
                )
                .bounds(rightPanelX(), height - 38, RIGHT_PANEL_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    /**
     * Select is off when the highlighted preset is already active. Delete is off for the "default"
     * id. The rename and settings buttons only need a highlighted preset.
     */
    private void updateControlState() {
        boolean hasHighlightedPreset = highlightedPresetId != null && highlightedConfig != null;
        boolean highlightedIsActive = hasHighlightedPreset
                && highlightedPresetId.equals(BarrenPresetSelection.activePresetId());

        selectButton.active = hasHighlightedPreset && !highlightedIsActive;
        deleteButton.active = hasHighlightedPreset && !highlightedPresetId.equals("default");
        renameButton.active = hasHighlightedPreset;
        generalButton.active = hasHighlightedPreset;
        biomesButton.active = hasHighlightedPreset;
        decorationsButton.active = hasHighlightedPreset;
        advancedButton.active = hasHighlightedPreset;
    }

    /**
     * Takes the first "presetN" id that the loaded list does not use, counting invalid entries
     * too. With preset1 and preset2 listed, the loop tries 1, 2, then 3, and leaves `index` at 4,
     * so the display name is "Preset 3".
     */
    private void createNewPreset() {
        clearMessages();

        int index = 1;
        String presetId;
        do {
            presetId = "preset" + index;
            index++;
        } while (findEntry(presetId) != null);

        String displayName = "Preset " + (index - 1);

        try {
            BarrenWorldgenConfig defaults = BarrenConfigDefaults.create();
            BarrenWorldgenConfig newConfig = copyWithName(defaults, displayName);
            // The highlight is set directly from the new config. The rebuild then reloads the
            // list, and the new id is kept as the retained entry.
            presetManager.createPreset(presetId, newConfig);

            highlightedPresetId = presetId;
            highlightedConfig = newConfig;
            BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);
            statusMessage = "Created " + displayName + ".";
            rebuildScreen();
        } catch (IOException | IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);
            rebuildScreen();
        }
    }

    /**
     * `selectPreset` returns the config it selected, and that replaces the highlighted copy. The
     * rebuild moves the check mark and disables Select.
     */
    private void selectHighlightedPreset() {
        if (highlightedPresetId == null) {
            return;
        }

        clearMessages();

        try {
            highlightedConfig = presetManager.selectPreset(highlightedPresetId);
            statusMessage = highlightedConfig.name() + " selected for world creation.";
            rebuildScreen();
        } catch (IOException | IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);
            rebuildScreen();
        }
    }

    private void renameHighlightedPreset() {
        if (highlightedPresetId == null || highlightedConfig == null) {
            return;
        }

        clearMessages();

        // Leading and trailing spaces are stripped, so a name made only of spaces counts as empty.
        String requestedName = nameField.getValue().strip();
        if (requestedName.isEmpty()) {
            errorMessage = "Preset name cannot be empty.";
            // Returns without a rebuild. The error still shows because `render` reads the field on
            // each frame.
            return;
        }

        try {
            BarrenWorldgenConfig renamedConfig = copyWithName(highlightedConfig, requestedName);
            // Saves under the same id, so the JSON file name stays the same and only the display
            // name changes.
            presetManager.savePreset(highlightedPresetId, renamedConfig);

            highlightedConfig = renamedConfig;
            BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);

            // The active preset is selected again so the active selection picks up the renamed
            // config.
            if (highlightedPresetId.equals(BarrenPresetSelection.activePresetId())) {
                presetManager.selectPreset(highlightedPresetId);
            }

            statusMessage = "Preset renamed to " + requestedName + ".";
            rebuildScreen();
        } catch (IOException | IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);
            rebuildScreen();
        }
    }

    /**
     * Deletes in two steps. The first press arms the highlighted id and relabels the button in
     * place. A second press while the same id is still armed performs the deletion.
     */
    private void requestDeleteHighlightedPreset() {
        if (highlightedPresetId == null || highlightedPresetId.equals("default")) {
            return;
        }

        if (!highlightedPresetId.equals(pendingDeletePresetId)) {
            pendingDeletePresetId = highlightedPresetId;
            deleteButton.setMessage(Component.literal("Confirm Delete"));
            clearMessages();
            statusMessage = "Press Confirm Delete to remove " + highlightedConfig.name() + ".";
            return;
        }

        clearMessages();

        try {
            String deletedId = highlightedPresetId;
            boolean deleted = presetManager.deletePreset(deletedId);
            // A false return from `deletePreset` is reported as an error rather than treated as
            // done.
            if (!deleted) {
                throw new IOException("The preset file no longer exists.");
            }

            // After the highlight is cleared, the rebuild's `restoreHighlightedPreset` falls back
            // to the active preset or the first valid one.
            highlightedPresetId = null;
            highlightedConfig = null;
            pendingDeletePresetId = null;
            BarrenPresetEditingSession.clear();
            rebuildScreen();
        } catch (IOException | IllegalArgumentException exception) {
            errorMessage = readableMessage(exception);
            pendingDeletePresetId = null;
            deleteButton.setMessage(Component.literal("Delete"));
        }
    }

    private Component deleteButtonLabel() {
        if (highlightedPresetId != null && highlightedPresetId.equals(pendingDeletePresetId)) {
            return Component.literal("Confirm Delete");
        }

        return Component.literal("Delete");
    }

    /**
     * `initialize` runs before the directory path is opened. Only a failure triggers a rebuild, so
     * the error can be shown.
     */
    private void openPresetFolder() {
        clearMessages();

        try {
            presetManager.initialize();
            Util.getPlatform().openPath(presetManager.presetDirectory());
        } catch (IOException exception) {
            errorMessage = readableMessage(exception);
            rebuildScreen();
        }
    }

    /**
     * Refreshes the editing session with the current highlight before the sub-screen opens. The
     * sub-screen gets this screen as its parent.
     */
    private void openGeneralSettings() {
        if (highlightedPresetId == null || highlightedConfig == null) {
            return;
        }

        BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);
        Minecraft.getInstance().setScreen(new BarrenGeneralConfigScreen(this));
    }

    /**
     * Same guard and session hand-off as the General screen, for biome settings.
     */
    private void openBiomeSettings() {
        if (highlightedPresetId == null || highlightedConfig == null) {
            return;
        }

        BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);
        Minecraft.getInstance().setScreen(new BarrenBiomesConfigScreen(this));
    }

    /**
     * Same guard and session hand-off, for decoration settings.
     */
    private void openDecorationSettings() {
        if (highlightedPresetId == null || highlightedConfig == null) {
            return;
        }

        BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);
        Minecraft.getInstance().setScreen(new BarrenDecorationsConfigScreen(this));
    }

    /**
     * Same guard and session hand-off, for advanced settings.
     */
    private void openAdvancedSettings() {
        if (highlightedPresetId == null || highlightedConfig == null) {
            return;
        }

        BarrenPresetEditingSession.begin(highlightedPresetId, highlightedConfig);
        Minecraft.getInstance().setScreen(new BarrenAdvancedConfigScreen(this));
    }

    /**
     * Applies the active selection, not the highlighted preset, so a highlighted but unselected
     * preset does not reach the world. The config is read once, before `updateDimensions`, so the
     * generator uses the selection as it stood when Done was pressed.
     */
    private void applyConfigurationAndClose() {
        BarrenWorldgenConfig configurationSnapshot = BarrenPresetSelection.activeSelection().config();

        parent.getUiState().updateDimensions((registries, currentDimensions) -> {
            ChunkGenerator currentOverworldGenerator = currentDimensions.overworld();
            // The existing overworld biome source is kept, and only the chunk generator is swapped
            // for the Barren one.
            BiomeSource biomeSource = currentOverworldGenerator.getBiomeSource();

            BarrenDirectChunkGenerator configuredGenerator = new BarrenDirectChunkGenerator(
                    biomeSource,
                    configurationSnapshot
            );

            return currentDimensions.replaceOverworldGenerator(
                    registries,
                    configuredGenerator
            );
        });

        BarrenPresetEditingSession.clear();
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Content height beyond the visible list. With 20 presets, 480 pixels of rows and a 310-pixel
     * list (height 480), the result is 170. Ten presets fit, which gives 0.
     */
    private double maximumScroll() {
        int contentHeight = presets.size() * ROW_HEIGHT;
        int visibleHeight = Math.max(0, listBottom() - LIST_TOP);
        return Math.max(0, contentHeight - visibleHeight);
    }

    /**
     * Also runs after each reload, because a shorter list can lower the maximum below the current
     * offset.
     */
    private void clampScroll() {
        scrollAmount = Math.max(0.0, Math.min(maximumScroll(), scrollAmount));
    }

    /**
     * Only handles wheel input over the list. Each notch moves 24 pixels, one row, and a positive
     * `scrollY` moves back toward the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= leftPanelX()
                && mouseX < leftPanelRight()
                && mouseY >= LIST_TOP
                && mouseY < listBottom()) {
            scrollAmount -= scrollY * ROW_HEIGHT;
            clampScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks inside the preset list select an entry
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (mouseX < leftPanelX()
                || mouseX >= leftPanelRight()
                || mouseY < LIST_TOP
                || mouseY >= listBottom()) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Converts to content coordinates. With `mouseY` 100 and a scroll of 30 pixels, 100 - 58 +
        // 30 = 72, and 72 / 24 selects index 3.
        int relativeY = (int) (mouseY - LIST_TOP + scrollAmount);
        int index = relativeY / ROW_HEIGHT;

        // Clicks in the empty space below the last row are passed on.
        if (index < 0 || index >= presets.size()) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        BarrenPresetManager.PresetEntry entry = presets.get(index);
        // Clicking an invalid entry does nothing, but the click is still consumed because it hit a
        // list row.
        if (entry.valid()) {
            loadHighlightedPreset(entry.id(), true);
        }

        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the widgets first, and the title, list and messages are drawn over
        // them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(font, title, width / 2, 18, 0xFFFFFFFF);

        renderPresetPanel(guiGraphics, mouseX, mouseY);
        renderEditorPanel(guiGraphics);
        renderMessages(guiGraphics);
    }

    private void renderPresetPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = leftPanelX();

        guiGraphics.drawString(font, Component.literal("Presets"), panelX, 40, 0xFFFFFFFF, false);
        guiGraphics.fill(panelX - 2, LIST_TOP - 2, leftPanelRight() + 2, listBottom() + 2, 0xA0000000);

        // Clips rows that are partly outside the list area. Rows that are entirely outside it are
        // skipped in the loop.
        guiGraphics.enableScissor(panelX, LIST_TOP, leftPanelRight(), listBottom());

        String activePresetId = BarrenPresetSelection.activePresetId();
        for (int index = 0; index < presets.size(); index++) {
            BarrenPresetManager.PresetEntry entry = presets.get(index);
            // Row position after scrolling. Index 3 with a scroll of 30 gives 58 + 72 - 30 = 100.
            int rowY = LIST_TOP + index * ROW_HEIGHT - (int) scrollAmount;

            if (rowY + ROW_HEIGHT <= LIST_TOP || rowY >= listBottom()) {
                continue;
            }

            boolean highlighted = entry.id().equals(highlightedPresetId);
            boolean active = entry.id().equals(activePresetId);
            boolean hovered = mouseX >= panelX
                    && mouseX < leftPanelRight()
                    && mouseY >= rowY
                    && mouseY < rowY + ROW_HEIGHT;

            int backgroundColor;
            // Highlight takes precedence over hover, and hover over the alternating row shade.
            if (highlighted) {
                backgroundColor = 0xFF5A5A5A;
            } else if (hovered) {
                backgroundColor = 0xFF3A3A3A;
            } else {
                backgroundColor = index % 2 == 0 ? 0xC0202020 : 0xC0282828;
            }

            // Fills only `ROW_HEIGHT - 2` pixels, which leaves a 2-pixel gap between rows.
            guiGraphics.fill(panelX, rowY, leftPanelRight(), rowY + ROW_HEIGHT - 2, backgroundColor);

            // The active mark takes precedence, so an active highlighted row shows the check
            // rather than the arrow.
            String marker = active ? "✓ " : highlighted ? "> " : "  ";
            String label = marker + entry.displayName();

            if (!entry.valid()) {
                label += " [Invalid]";
            }

            guiGraphics.drawString(
                    font,
                    Component.literal(shorten(label, 38)),
                    panelX + 6,
                    rowY + 7,
                    entry.valid() ? 0xFFFFFFFF : 0xFFFF5555,
                    false
            );
        }

        guiGraphics.disableScissor();
        renderScrollbar(guiGraphics);
    }

    /**
     * Draws a thumb sized to the visible share of the content. A 310-pixel track with 480 pixels
     * of content gives 310 * 310 / 480 = 200, and 110 pixels of travel. A scroll of 85 out of a
     * maximum of 170 places the thumb 55 pixels down. The early return covers lists that fit,
     * which also keeps `contentHeight` above zero for the division.
     */
    private void renderScrollbar(GuiGraphics guiGraphics) {
        double maximum = maximumScroll();
        if (maximum <= 0.0) {
            return;
        }

        int top = LIST_TOP;
        int bottom = listBottom();
        int trackHeight = bottom - top;
        int contentHeight = presets.size() * ROW_HEIGHT;
        // The thumb is never smaller than 16 pixels, even for long lists.
        int thumbHeight = Math.max(16, trackHeight * trackHeight / contentHeight);
        int travel = trackHeight - thumbHeight;
        int thumbY = top + (int) Math.round(travel * scrollAmount / maximum);

        guiGraphics.fill(leftPanelRight() - 4, top, leftPanelRight(), bottom, 0x80000000);
        guiGraphics.fill(leftPanelRight() - 4, thumbY, leftPanelRight(), thumbY + thumbHeight, 0xFFAAAAAA);
    }

    private void renderEditorPanel(GuiGraphics guiGraphics) {
        int panelX = rightPanelX();
        guiGraphics.drawString(font, Component.literal("Preset Settings"), panelX, 40, 0xFFFFFFFF, false);

        if (highlightedPresetId == null || highlightedConfig == null) {
            guiGraphics.drawString(
                    font,
                    Component.literal("Select or create a preset to edit."),
                    panelX,
                    60,
                    0xFFAAAAAA,
                    false
            );
            return;
        }

        guiGraphics.drawString(font, Component.literal("Display name"), panelX, 64, 0xFFB0B0B0, false);
        guiGraphics.drawString(
                font,
                Component.literal("File: " + highlightedPresetId + ".json"),
                panelX,
                126,
                0xFF808080,
                false
        );

        String activeText = highlightedPresetId.equals(BarrenPresetSelection.activePresetId())
                ? "Selected for world creation"
                : "Not selected for world creation";

        // Drawn under the left panel, 8 pixels below the second button row, which ends at
        // `listBottom() + 54`.
        guiGraphics.drawCenteredString(
                font,
                Component.literal(activeText),
                leftPanelX() + LEFT_PANEL_WIDTH / 2,
                listBottom() + 62,
                highlightedPresetId.equals(BarrenPresetSelection.activePresetId()) ? 0xFF55FF55 : 0xFFAAAAAA
        );
    }

    /**
     * Error and status share the line at `height - 54`, and only one is drawn. Both are cut to 100
     * characters.
     */
    private void renderMessages(GuiGraphics guiGraphics) {
        if (errorMessage != null) {
            guiGraphics.drawCenteredString(
                    font,
                    Component.literal(shorten(errorMessage, 100)),
                    width / 2,
                    height - 54,
                    0xFFFF5555
            );
            return;
        }

        if (statusMessage != null) {
            guiGraphics.drawCenteredString(
                    font,
                    Component.literal(shorten(statusMessage, 100)),
                    width / 2,
                    height - 54,
                    0xFF55FF55
            );
        }
    }

    /**
     * Only the name changes. The version and every settings section are passed through from
     * `source`.
     */
    private static BarrenWorldgenConfig copyWithName(BarrenWorldgenConfig source, String newName) {
        return new BarrenWorldgenConfig(
                source.version(),
                newName,
                source.general(),
                source.biomes(),
                source.decorations(),
                source.advanced()
        );
    }

    private void rebuildScreen() {
        // init() clears the messages, so the ones set before this rebuild are put back after it.
        String error = errorMessage;
        String status = statusMessage;
        clearWidgets();
        init();
        // An error from before the rebuild wins. If there was none, any error raised by the
        // rebuild's reload is kept. The status is always restored to its pre-rebuild value.
        errorMessage = error != null ? error : errorMessage;
        statusMessage = status;
    }

    private void clearMessages() {
        errorMessage = null;
        statusMessage = null;
    }

    /**
     * Leaves without touching the parent's dimensions, unlike Done, but still ends the editing
     * session.
     */
    @Override
    public void onClose() {
        BarrenPresetEditingSession.clear();
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * A null or blank message falls back to the exception's simple class name, for example
     * "IOException".
     */
    private static String readableMessage(Exception exception) {
        String message = exception.getMessage();
        if (message != null && !message.isBlank()) {
            return message;
        }

        return exception.getClass().getSimpleName();
    }

    /**
     * The result never exceeds `maximumLength`. A 45-character label with a limit of 38 keeps 35
     * characters and adds "...". Limits under 3 would give a negative substring end.
     */
    private static String shorten(String value, int maximumLength) {
        if (value.length() <= maximumLength) {
            return value;
        }

        return value.substring(0, maximumLength - 3) + "...";
    }
}

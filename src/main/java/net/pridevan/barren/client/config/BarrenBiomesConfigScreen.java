/*
 * Shows a configuration menu with every editor category in a scrollable, clipped list on the left,
 * and the selected category's name and wrapped description on the right. Left-clicking a row
 * selects it and the mouse wheel scrolls the list. "Edit Selected" opens the editor for the
 * current choice with this screen as its parent, and "Done" returns to the screen that opened this
 * one. One scroll offset drives row drawing, click hit-testing and the scrollbar, and it is
 * clamped on init and after each wheel step.
 */
package net.pridevan.barren.client.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BarrenBiomesConfigScreen extends Screen {

    private static final int LIST_WIDTH = 250;
    private static final int ROW_HEIGHT = 28;
    private static final int LIST_TOP = 46;
    /**
     * Reserves room at the bottom for the button row, which sits 38 pixels above the screen's
     * bottom edge.
     */
    private static final int LIST_BOTTOM_MARGIN = 74;

    private final Screen parent;
    private BarrenBiomeEditorScreen.Category selected = BarrenBiomeEditorScreen.Category.DISTRIBUTION;
    /**
     * Pixels of list content scrolled above the list top, kept between zero and maximumScroll().
     */
    private double scrollAmount;

    public BarrenBiomesConfigScreen(Screen parent) {
        super(Component.literal("Barren Biomes"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.addRenderableWidget(Button.builder(Component.literal("Edit Selected"), button -> openSelectedEditor())
                .bounds(this.width / 2 - 154, this.height - 38, 150, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(this.width / 2 + 4, this.height - 38, 150, 20)
                .build());

        // init runs again when the window is resized, so a smaller maximum must be re-applied here
        // or the list could stay scrolled past its end.
        clampScroll();
    }

    private int listLeft() {
        // Puts the list 280 pixels left of centre, so with its 250-pixel width its right edge sits
        // 30 pixels left of centre.
        return this.width / 2 - 280;
    }

    private int listRight() {
        return this.listLeft() + LIST_WIDTH;
    }

    private int listBottom() {
        return this.height - LIST_BOTTOM_MARGIN;
    }

    private int visibleHeight() {
        return Math.max(0, this.listBottom() - LIST_TOP);
    }

    private double maximumScroll() {
        int contentHeight = BarrenBiomeEditorScreen.Category.values().length * ROW_HEIGHT;
        // For example, with height 300 the visible height is 300 - 74 - 46 = 180, so eight
        // 28-pixel rows (224) give a maximum scroll of 44.
        return Math.max(0, contentHeight - this.visibleHeight());
    }

    private void clampScroll() {
        this.scrollAmount = Math.max(0.0D, Math.min(this.maximumScroll(), this.scrollAmount));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);

        this.renderList(guiGraphics, mouseX, mouseY);
        this.renderDescription(guiGraphics);
    }

    private void renderList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int left = this.listLeft();
        int right = this.listRight();
        int top = LIST_TOP;
        int bottom = this.listBottom();

        guiGraphics.fill(left - 2, top - 2, right + 8, bottom + 2, 0xA0000000);
        // Clips rows that are only partly scrolled into view to the list bounds.
        guiGraphics.enableScissor(left, top, right, bottom);

        BarrenBiomeEditorScreen.Category[] categories = BarrenBiomeEditorScreen.Category.values();
        for (int index = 0; index < categories.length; index++) {
            BarrenBiomeEditorScreen.Category category = categories[index];
            int rowY = top + index * ROW_HEIGHT - (int) this.scrollAmount;

            // Skips rows that lie wholly above or below the visible area.
            if (rowY + ROW_HEIGHT < top || rowY > bottom) {
                continue;
            }

            boolean hovered = mouseX >= left && mouseX < right && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            // The selected colour takes priority over the hover colour.
            int background = category == this.selected ? 0xFF5A5A5A : hovered ? 0xFF3A3A3A : 0xFF202020;

            guiGraphics.fill(left, rowY, right, rowY + ROW_HEIGHT - 2, background);
            guiGraphics.drawString(this.font, Component.literal(category.displayName()), left + 8, rowY + 9,
                    0xFFFFFFFF, false);
        }

        guiGraphics.disableScissor();
        renderScrollbar(guiGraphics);
    }

    private void renderScrollbar(GuiGraphics guiGraphics) {
        double maximum = this.maximumScroll();
        // Hides the scrollbar when everything fits, which also prevents dividing by a zero maximum
        // below.
        if (maximum <= 0.0D) {
            return;
        }

        int top = LIST_TOP;
        int bottom = this.listBottom();
        int trackHeight = bottom - top;
        int contentHeight = BarrenBiomeEditorScreen.Category.values().length * ROW_HEIGHT;
        // The handle shows the visible fraction of the content, with a minimum height of 20. With
        // a 180 track and 224 content it is 144 tall and travels 36, so a scroll of 22 out of 44
        // places it 18 pixels down.
        int handleHeight = Math.max(20, trackHeight * trackHeight / contentHeight);
        int handleTravel = trackHeight - handleHeight;
        int handleY = top + (int) ((this.scrollAmount / maximum) * handleTravel);

        guiGraphics.fill(this.listRight() + 3, top, this.listRight() + 7, bottom, 0xFF202020);
        guiGraphics.fill(this.listRight() + 3, handleY, this.listRight() + 7, handleY + handleHeight, 0xFFAAAAAA);
    }

    private void renderDescription(GuiGraphics guiGraphics) {
        int descriptionX = this.listRight() + 32;
        // Keeps at least 120 pixels of wrap width on narrow windows, even if the text then runs
        // past the screen edge.
        int descriptionWidth = Math.max(120, this.width - descriptionX - 32);

        guiGraphics.drawString(this.font, Component.literal(this.selected.displayName()), descriptionX, 60,
                0xFFFFFFFF, false);
        guiGraphics.drawWordWrap(this.font, Component.literal(this.selected.description()), descriptionX, 82,
                descriptionWidth, 0xFFB0B0B0);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0
                && mouseX >= this.listLeft() && mouseX < this.listRight()
                && mouseY >= LIST_TOP && mouseY < this.listBottom()) {
            // Adds the scroll offset to turn a screen position into a content position. For
            // example, mouseY 100 with scroll 44 gives 98, which is row 3.
            int relativeY = (int) (mouseY - LIST_TOP + this.scrollAmount);
            int index = relativeY / ROW_HEIGHT;
            BarrenBiomeEditorScreen.Category[] categories = BarrenBiomeEditorScreen.Category.values();

            // Clicks below the last row fall through to the default handling.
            if (index >= 0 && index < categories.length) {
                this.selected = categories[index];
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The scroll area also covers the scrollbar strip, up to 8 pixels right of the list.
        if (mouseX >= this.listLeft() && mouseX <= this.listRight() + 8
                && mouseY >= LIST_TOP && mouseY <= this.listBottom()) {
            // Each wheel notch moves one row, and a positive scrollY moves the list toward the
            // top.
            this.scrollAmount -= scrollY * ROW_HEIGHT;
            this.clampScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void openSelectedEditor() {
        // Passing this as the parent lets the editor return to this same instance, so the current
        // selection is kept.
        Minecraft.getInstance().setScreen(new BarrenBiomeEditorScreen(this, this.selected));
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(this.parent);
    }
}

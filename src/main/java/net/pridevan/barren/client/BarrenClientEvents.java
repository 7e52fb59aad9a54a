/*
 * Client-only listener on the mod event bus that registers BarrenConfigScreen as the preset editor
 * for one world preset key.
 */
package net.pridevan.barren.client;

import net.pridevan.barren.BarrenMod;
import net.pridevan.barren.client.config.BarrenConfigScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterPresetEditorsEvent;

@EventBusSubscriber(modid = BarrenMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BarrenClientEvents {
    /**
     * The editor is tied to this exact key, so it is offered only for a preset whose id is the mod
     * namespace with path barren.
     */
    private static final ResourceKey<WorldPreset> BARREN_WORLD_PRESET = ResourceKey.create(
            Registries.WORLD_PRESET,
            ResourceLocation.fromNamespaceAndPath(BarrenMod.MOD_ID, "barren")
    );

    /**
     * Private constructor, because the class is used only through its static event handler.
     */
    private BarrenClientEvents() {
    }

    @SubscribeEvent
    public static void registerPresetEditor(RegisterPresetEditorsEvent event) {
        // The constructor reference lets the event build a fresh config screen each time the
        // editor is opened.
        event.register(BARREN_WORLD_PRESET, BarrenConfigScreen::new);
    }
}

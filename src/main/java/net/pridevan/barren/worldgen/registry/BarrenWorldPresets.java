package net.pridevan.barren.worldgen.registry;

import net.pridevan.barren.BarrenMod;
import net.neoforged.bus.api.IEventBus;

/**
 * Static-only holder for world preset registration; it cannot be instantiated.
 */
public final class BarrenWorldPresets {
    private BarrenWorldPresets() {
    }

    public static void register(IEventBus modEventBus) {
        // No presets are registered in code; this only logs.
        BarrenMod.LOGGER.info("Preparing Barren world preset registration.");
    }
}

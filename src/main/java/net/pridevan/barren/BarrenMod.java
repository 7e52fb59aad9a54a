/*
 * Mod entry point: the constructor registers the common config spec, builds the worldgen preset
 * manager against the config directory, and then wires handlers onto the game event bus and
 * registries onto the mod event bus. The preset manager is held in a static field that other code
 * reads through presetManager().
 */
package net.pridevan.barren;

import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.registry.BarrenItems;
import net.pridevan.barren.worldgen.config.BarrenPresetManager;
import net.pridevan.barren.worldgen.registry.BarrenWorldPresets;
import net.pridevan.barren.worldgen.registry.BarrenWorldgen;
import net.pridevan.barren.worldgen.spawn.BarrenAnimalSpawns;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(BarrenMod.MOD_ID)
public final class BarrenMod {
    public static final String MOD_ID = "barren";

    public static final Logger LOGGER = LogUtils.getLogger();
    private static BarrenPresetManager presetManager;

    public BarrenMod(IEventBus modEventBus, ModContainer modContainer) {
        // The config spec is registered before the preset manager is set up, so it is in place
        // before any preset work.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // An IOException from initialize() is logged and swallowed, so mod construction carries on
        // even when presets could not be set up.
        initializePresetManager();
        // Registering this instance subscribes onServerStarting through its @SubscribeEvent
        // annotation.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new BarrenAnimalSpawns());
        BarrenBlocks.register(modEventBus);
        BarrenItems.register(modEventBus);
        modEventBus.addListener(BarrenItems::addToCreativeTabs);
        BarrenWorldgen.register(modEventBus);
        BarrenWorldPresets.register(modEventBus);
    }

    private static void initializePresetManager() {
        // The field is assigned before initialize() runs, so it stays non-null even if
        // initialize() throws.
        presetManager = new BarrenPresetManager(FMLPaths.CONFIGDIR.get());
        try {
            presetManager.initialize();
            LOGGER.info("Barren worldgen presets initialized at {}.", presetManager.presetDirectory());
        } catch (IOException exception) {
            LOGGER.error("Could not initialize Barren worldgen presets.", exception);
        }
    }

    /**
     * Throws only if called before the constructor has run; a failed initialize() still leaves a
     * manager that this returns.
     */
    public static BarrenPresetManager presetManager() {
        // The static field is read once into a local, so the null check and the return see the
        // same value.
        BarrenPresetManager manager = presetManager;
        if (manager == null) {
            throw new IllegalStateException("Barren preset manager has not been initialized.");
        }

        return manager;
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Barren server initialization complete.");
    }
}

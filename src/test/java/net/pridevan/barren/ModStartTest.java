/*
 * Checks the mod's start-up through the one shared TestGame. @Order(1), applied by a class
 * orderer, runs it before other test classes, so the @BeforeAll hook sees the game before anything
 * has loaded the mod. The tests then read load's captured output for configs, registered ids,
 * terrain samples and the server-start line. They also query the registered blocks for dust
 * colour, hardness, fire values and block items, and post creative tab events straight on the
 * host's mod bus.
 */
package net.pridevan.barren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.pridevan.barren.registry.BarrenItems;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Runs first: it sees the game before the mod is loaded. */
@Order(1)
class ModStartTest {
    @BeforeAll
    static void nothingIsThereBeforeTheModIsConstructed() {
        // Before the server-start event, presetManager throws, and the palm log holder has nothing
        // to return.
        assertThrows(IllegalStateException.class, BarrenMod::presetManager);
        assertThrows(NullPointerException.class, () -> BarrenItems.PALM_LOG.get());
    }

    @Test
    void loadingTheModRegistersItsPartsAndStartsThePresets() {
        // The first TestGame call loads the mod once; later tests reuse that host.
        String output = TestGame.loadOutput();

        assertTrue(output.contains("Config COMMON: barren-common.toml"), output);
        assertTrue(output.contains("Chunk generators: [barren:barren_direct]"), output);
        assertTrue(output.contains("Biome sources: [barren:barren]"), output);
        // Exactly four terrain sample lines are logged during load.
        assertEquals(4, output.lines().filter(line -> line.contains("Terrain sample at (")).count(), output);
        assertTrue(output.contains("Terrain sample at (3000, 3000): region=desert_0_0"), output);
        assertTrue(output.contains("Barren server initialization complete."), output);
        // The preset directory sits under the config directory that TestGame points into
        // target/test-game.
        assertEquals(FMLPaths.CONFIGDIR.get().resolve("barren/presets"), BarrenMod.presetManager().presetDirectory());
        assertTrue(Files.isRegularFile(BarrenMod.presetManager().presetDirectory().resolve("default.json")));
    }

    @Test
    void blocksAndTheirItemsAreRegisteredWithTheirBehaviour() {
        TestGame.host();
        BlockPos origin = new BlockPos(0, 64, 0);
        Block sand = block("beige_sand");
        BlockState sandState = sand.defaultBlockState();
        // beige_sand falls like sand, with this ARGB dust colour, and is as hard to break as
        // vanilla sand.
        assertEquals(0xFFD7B58A, assertInstanceOf(ColoredFallingBlock.class, sand).getDustColor(sandState, null, origin));
        assertEquals(Blocks.SAND.properties().destroyTime(), sand.properties().destroyTime());

        record Fire(String id, int spread, int flammability) {
        }
        // Expected fire spread and flammability: 5/5 for logs, 30/60 for leaves, 5/20 for planks.
        for (Fire fire : List.of(new Fire("palm_log", 5, 5), new Fire("stripped_palm_log", 5, 5),
                new Fire("fiber_leaves", 30, 60), new Fire("palm_leaves", 30, 60), new Fire("palm_planks", 5, 20))) {
            Block block = block(fire.id());
            BlockState state = block.defaultBlockState();
            assertEquals(fire.spread(), block.getFireSpreadSpeed(state, null, origin, Direction.UP), fire.id());
            assertEquals(fire.flammability(), block.getFlammability(state, null, origin, Direction.UP), fire.id());
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("barren", fire.id()));
            // Each block has an item of the same id that is a BlockItem placing it.
            assertEquals(block, assertInstanceOf(BlockItem.class, item).getBlock());
        }
        assertInstanceOf(RotatedPillarBlock.class, block("palm_log"));
        assertInstanceOf(RotatedPillarBlock.class, block("stripped_palm_log"));
    }

    @Test
    void creativeTabsGetTheirBlocksAndOtherTabsNothing() {
        var bus = TestGame.host().modBus();
        // Lists are compared in order, so entries must be added in exactly this order.
        assertEquals(List.of(item("palm_log"), item("stripped_palm_log"), item("palm_planks")),
                bus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS)).entries());
        assertEquals(List.of(item("beige_sand"), item("fiber_leaves"), item("palm_leaves")),
                bus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.NATURAL_BLOCKS)).entries());
        // A tab the mod does not add to gets no entries.
        assertEquals(List.of(), bus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT)).entries());
    }

    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("barren", path));
    }

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("barren", path));
    }
}

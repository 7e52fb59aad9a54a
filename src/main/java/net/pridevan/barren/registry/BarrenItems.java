/*
 * Creates a plain block item for each block in BarrenBlocks under the same registry name, and
 * places them in two vanilla creative tabs while tab contents are built. The item suppliers point
 * at the deferred blocks, so the block register must also be attached to the same mod bus for
 * these items to resolve. addToCreativeTabs handles BuildCreativeModeTabContentsEvent, and
 * register attaches the item register to the mod bus.
 */
package net.pridevan.barren.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BarrenItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("barren");

    /**
     * registerSimpleBlockItem builds a BlockItem with default item properties for the given
     * deferred block.
     */
    public static final DeferredItem<BlockItem> BEIGE_SAND = ITEMS.registerSimpleBlockItem(
        "beige_sand",
        BarrenBlocks.BEIGE_SAND
    );

    public static final DeferredItem<BlockItem> PALM_LOG = ITEMS.registerSimpleBlockItem(
        "palm_log",
        BarrenBlocks.PALM_LOG
    );

    public static final DeferredItem<BlockItem> STRIPPED_PALM_LOG = ITEMS.registerSimpleBlockItem(
        "stripped_palm_log",
        BarrenBlocks.STRIPPED_PALM_LOG
    );

    public static final DeferredItem<BlockItem> FIBER_LEAVES = ITEMS.registerSimpleBlockItem(
        "fiber_leaves",
        BarrenBlocks.FIBER_LEAVES
    );

    public static final DeferredItem<BlockItem> PALM_LEAVES = ITEMS.registerSimpleBlockItem(
            "palm_leaves",
            BarrenBlocks.PALM_LEAVES
    );

    public static final DeferredItem<BlockItem> PALM_PLANKS = ITEMS.registerSimpleBlockItem(
            "palm_planks",
            BarrenBlocks.PALM_PLANKS
    );

    /**
     * The event fires once for each tab being built, so each check adds entries only when that tab
     * is current and other tabs receive nothing; get() resolves here because tab contents are
     * built after the registries are filled.
     */
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Logs and planks go to building blocks, while sand and both leaves go to natural blocks;
        // the two checks are independent of each other.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(PALM_LOG.get());
            event.accept(STRIPPED_PALM_LOG.get());
            event.accept(PALM_PLANKS.get());
        }

        if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            event.accept(BEIGE_SAND.get());
            event.accept(FIBER_LEAVES.get());
            event.accept(PALM_LEAVES.get());
        }
    }

    private BarrenItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}

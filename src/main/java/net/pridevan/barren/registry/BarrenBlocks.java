/*
 * Declares the mod's six blocks under the "barren" namespace as deferred entries, whose suppliers
 * build each block only when NeoForge fires block registration. Each block copies every property
 * of a vanilla counterpart (sand, acacia log, stripped acacia log, acacia leaves or acacia
 * planks), so hardness, sounds and tool behaviour follow vanilla. register must be called with the
 * mod event bus, and BarrenItems wraps these same entries as block items.
 */
package net.pridevan.barren.registry;

import net.pridevan.barren.block.FiberLeavesBlock;
import net.pridevan.barren.block.PalmLogBlock;
import net.pridevan.barren.block.PalmPlanksBlock;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BarrenBlocks {
    /**
     * Every entry below is only queued on this register; none exists in the game registry until
     * register(modEventBus) has run and the registration event has fired, so calling get() on an
     * entry earlier fails.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("barren");

    /**
     * Copying sand's properties and using ColoredFallingBlock makes this block fall under gravity
     * like sand; the ARGB constant is the color handed to that falling-block class.
     */
    public static final DeferredBlock<Block> BEIGE_SAND = BLOCKS.register("beige_sand",
            () -> new ColoredFallingBlock(
                    new ColorRGBA(0xFFD7B58A),
                    BlockBehaviour.Properties.ofFullCopy(
                            Blocks.SAND
                    )
            )
    );

    public static final DeferredBlock<Block> PALM_LOG = BLOCKS.register("palm_log",
            () -> new PalmLogBlock(
                    BlockBehaviour.Properties.ofFullCopy(
                            Blocks.ACACIA_LOG
                    )
            )
    );

    public static final DeferredBlock<Block> STRIPPED_PALM_LOG =
            BLOCKS.register("stripped_palm_log",
                    () -> new PalmLogBlock(
                            BlockBehaviour.Properties.ofFullCopy(
                                    Blocks.STRIPPED_ACACIA_LOG
                            )
                    )
            );

    public static final DeferredBlock<Block> FIBER_LEAVES = BLOCKS.register("fiber_leaves",
            () -> new FiberLeavesBlock(
                    BlockBehaviour.Properties.ofFullCopy(
                            Blocks.ACACIA_LEAVES
                    )
            )
    );

    public static final DeferredBlock<Block> PALM_LEAVES = BLOCKS.register("palm_leaves",
            () -> new FiberLeavesBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_LEAVES)
            )
    );

    public static final DeferredBlock<Block> PALM_PLANKS = BLOCKS.register("palm_planks",
            () -> new PalmPlanksBlock(
                    BlockBehaviour.Properties.ofFullCopy(
                            Blocks.ACACIA_PLANKS
                    )
            )
    );

    /**
     * Holds only static entries, so it is never instantiated.
     */
    private BarrenBlocks() {
    }

    /**
     * Must run during mod construction, before the block registration event, or none of the
     * suppliers above are ever called.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}

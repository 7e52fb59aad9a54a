// Stand-in for the host's Block (Minecraft 1.21.1 is not rebuilt here): a block, its default state and the rules the
// mod's code asks of it.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2;
    private BlockState defaultState = new BlockState(this, Map.of());

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    /**
     * The one plain rule of this stand-in: a block without collision (a plant, but not air or a
     * liquid) survives only on a full block or on another such plant; every other block survives
     * anywhere.
     */
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos position) {
        if (!isPlant(properties)) {
            return true;
        }
        Block below = level.getBlockState(position.below()).getBlock();
        return below.isFullBlock() || isPlant(below.properties());
    }

    private static boolean isPlant(BlockBehaviour.Properties properties) {
        return !(properties.hasCollision() || properties.isAir() || properties.isLiquid());
    }

    /** A block with collision is a full block unless it is a slab. */
    public boolean isFullBlock() {
        return properties.hasCollision();
    }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
        return 0;
    }

    public int getFlammability(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
        return 0;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

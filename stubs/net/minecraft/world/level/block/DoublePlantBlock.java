// Stand-in for the host's DoublePlantBlock (Minecraft 1.21.1 is not rebuilt here): a two-block plant.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoublePlantBlock extends Block {
    public static final Property<DoubleBlockHalf> HALF = Property.enumeration("half", DoubleBlockHalf.class);

    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(HALF, DoubleBlockHalf.LOWER)));
    }

    /** The upper half needs its lower half below; the lower half follows the plain rule of Block. */
    @Override
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos position) {
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(position.below());
            return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
        }
        return super.canSurvive(state, level, position);
    }

    /** Writes both halves. */
    public static void placeAt(WorldGenLevel level, BlockState state, BlockPos position, int flags) {
        level.setBlock(position, state.setValue(HALF, DoubleBlockHalf.LOWER), flags);
        level.setBlock(position.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), flags);
    }
}

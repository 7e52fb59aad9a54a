/*
 * Leaves block whose only change from LeavesBlock is fixed fire values, returned the same for
 * every state, position and face.
 */
package net.pridevan.barren.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class FiberLeavesBlock extends LeavesBlock {
  public FiberLeavesBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    // Spread speed 30 is six times the palm log and planks value of 5.
    return 30;
  }

  @Override
  public int getFlammability(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    // Flammability 60 is the highest of the three palm blocks.
    return 60;
  }
}

/*
 * Plain block whose only change from Block is fire behaviour, with both values fixed regardless of
 * state, position or face.
 */
package net.pridevan.barren.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PalmPlanksBlock extends Block {
  public PalmPlanksBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    return 5;
  }

  @Override
  public int getFlammability(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    // Flammability 20 sits between the log value of 5 and the leaves value of 60, while the spread
    // speed matches the log.
    return 20;
  }
}

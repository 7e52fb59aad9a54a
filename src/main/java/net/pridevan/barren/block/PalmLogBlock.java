/*
 * Pillar block whose only change from RotatedPillarBlock is fire behaviour, with both values fixed
 * regardless of state, position or face.
 */
package net.pridevan.barren.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PalmLogBlock extends RotatedPillarBlock {
  public PalmLogBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    // Both values are 5, the lowest of the three palm blocks, so logs catch and burn slowest.
    return 5;
  }

  @Override
  public int getFlammability(BlockState state, BlockGetter level, BlockPos position, Direction direction) {
    return 5;
  }
}

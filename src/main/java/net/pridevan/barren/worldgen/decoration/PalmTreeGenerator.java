/*
 * Places a palm tree in a world-generation level, using the random source for every choice. It
 * picks a height of 8 to 12 and one horizontal lean direction, then builds the trunk as a list of
 * positions that may step sideways once or twice. It checks that every trunk position is air or
 * palm leaves before writing any log, and returns false with nothing placed if one is blocked.
 * Otherwise it writes the logs and a crown of leaves centred one block above the top log; crown
 * leaves are written only into air or existing palm leaves.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pridevan.barren.registry.BarrenBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class PalmTreeGenerator {
    /**
     * Built once when the class loads, which calls the registry getters at that moment.
     */
    private static final BlockState VERTICAL_TRUNK = BarrenBlocks.PALM_LOG.get()
            .defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);

    /**
     * PERSISTENT set to true stops the placed leaves from decaying even where no log is within
     * range.
     */
    private static final BlockState PALM_LEAVES = BarrenBlocks.PALM_LEAVES.get()
            .defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true)
            .setValue(LeavesBlock.DISTANCE, 1);

    private PalmTreeGenerator() {
    }

    public static boolean place(WorldGenLevel level, BlockPos origin, RandomSource random) {
        int height = 8 + random.nextInt(5);

        Direction leanDirection = randomHorizontalDirection(random);
        List<TrunkBlock> trunk = createTrunk(origin, height, leanDirection, random);

        // The whole trunk is checked before any write, so a blocked tree leaves nothing
        // half-built; the crown is not checked here.
        if (!canPlaceTrunk(level, trunk)) {
            return false;
        }

        for (TrunkBlock trunkBlock : trunk) {
            // Passes only the client-update flag, without the neighbour-update flag.
            level.setBlock(trunkBlock.position(), trunkState(trunkBlock.axis()), Block.UPDATE_CLIENTS);
        }

        // The last entry is always a vertical log, because shift levels never exceed height - 2.
        BlockPos crownCenter = trunk.getLast().position().above();
        placeCrown(level, crownCenter, random);

        return true;
    }

    private static List<TrunkBlock> createTrunk(
            BlockPos origin,
            int height,
            Direction leanDirection,
            RandomSource random
    ) {
        List<TrunkBlock> trunk = new ArrayList<>();

        // The first shift is at level 2..height-3; for height 8 that is 2 + nextInt(4), so 2..5.
        // The second shift is capped at height - 2 and is always at least two levels above the
        // first. For example, first 5 and height 8 give min(6, 7 or 8) = 6.
        int firstShiftLevel = 2 + random.nextInt(Math.max(1, height - 4));
        int secondShiftLevel = -1;

        if (height >= 8 && random.nextFloat() < 0.65F) {
            secondShiftLevel = Math.min(height - 2, firstShiftLevel + 2 + random.nextInt(2));
        }

        BlockPos current = origin;

        // Each level adds one vertical log. At a shift level a sideways log is also added at the
        // same height, and the next log stacks above it. The trunk therefore has height plus the
        // number of shifts in blocks, and its top is offset that many blocks in the lean
        // direction.
        for (int level = 0; level < height; level++) {
            trunk.add(new TrunkBlock(current, Direction.Axis.Y));

            // At a shift level, a sideways log bridges the trunk over in the lean direction.
            if (level == firstShiftLevel || level == secondShiftLevel) {
                BlockPos bridge = current.relative(leanDirection);
                trunk.add(new TrunkBlock(bridge, leanDirection.getAxis()));
                current = bridge;
            }

            current = current.above();
        }

        return trunk;
    }

    /**
     * Existing palm leaves do not block the trunk, so a palm can grow through a neighbouring
     * palm's crown.
     */
    private static boolean canPlaceTrunk(WorldGenLevel level, List<TrunkBlock> trunk) {
        for (TrunkBlock trunkBlock : trunk) {
            BlockState existing = level.getBlockState(trunkBlock.position());

            if (!existing.isAir() && !existing.is(BarrenBlocks.PALM_LEAVES.get())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Positions are collected in a set, so overlapping fronds are written once. A blocked position
     * is skipped rather than failing, so a crown may end up partial.
     */
    private static void placeCrown(WorldGenLevel level, BlockPos center, RandomSource random) {
        Set<BlockPos> leaves = new HashSet<>();

        leaves.add(center);
        leaves.add(center.above());
        leaves.add(center.below());
        leaves.add(center.north());
        leaves.add(center.south());
        leaves.add(center.east());
        leaves.add(center.west());

        int[][] directions = {
                {1, 0},
                {-1, 0},
                {0, 1},
                {0, -1},
                {1, 1},
                {1, -1},
                {-1, 1},
                {-1, -1}
        };

        for (int[] direction : directions) {
            // Each of the eight straight and diagonal directions is skipped with a 15% chance.
            if (random.nextFloat() < 0.15F) {
                continue;
            }

            // Length is 3..5. Droop starts at distance 2 or later; for example, length 5 with
            // nextInt giving 1 gives droopStart 3, so distances 1 and 2 stay level and 3, 4 and 5
            // drop by 1, 2 and 3.
            int length = 3 + random.nextInt(3);
            int droopStart = Math.max(2, length - 1 - random.nextInt(2));

            for (int distance = 1; distance <= length; distance++) {
                int yOffset = distance >= droopStart ? -(distance - droopStart + 1) : 0;
                // Diagonal fronds step one block on both horizontal axes per distance.
                BlockPos leafPosition = center.offset(
                        direction[0] * distance,
                        yOffset,
                        direction[1] * distance
                );

                leaves.add(leafPosition);

                if (distance <= 2 && random.nextBoolean()) {
                    leaves.add(leafPosition.above());
                }

                if (distance == length && random.nextBoolean()) {
                    leaves.add(leafPosition.below());
                }
            }
        }

        // Fills the ring of eight around the centre, each with a 75% chance, at the centre's
        // height or one below.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }

                if (random.nextFloat() < 0.75F) {
                    leaves.add(center.offset(x, random.nextBoolean() ? 0 : -1, z));
                }
            }
        }

        for (BlockPos position : leaves) {
            BlockState existing = level.getBlockState(position);

            if (existing.isAir() || existing.is(BarrenBlocks.PALM_LEAVES.get())) {
                level.setBlock(position, PALM_LEAVES, Block.UPDATE_CLIENTS);
            }
        }
    }

    private static Direction randomHorizontalDirection(RandomSource random) {
        Direction[] directions = {
                Direction.NORTH,
                Direction.SOUTH,
                Direction.EAST,
                Direction.WEST
        };

        return directions[random.nextInt(directions.length)];
    }

    /**
     * The vertical state is cached; horizontal states are built on each call.
     */
    private static BlockState trunkState(Direction.Axis axis) {
        if (axis == Direction.Axis.Y) {
            return VERTICAL_TRUNK;
        }

        return BarrenBlocks.PALM_LOG.get()
                .defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    private record TrunkBlock(BlockPos position, Direction.Axis axis) {
    }
}

// Stand-in for the host's Heightmap (Minecraft 1.21.1 is not rebuilt here): which blocks each heightmap type counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG(Types::notAir), WORLD_SURFACE(Types::notAir),
        OCEAN_FLOOR_WG(Types::blocksMotion), OCEAN_FLOOR(Types::blocksMotion),
        MOTION_BLOCKING(state -> blocksMotion(state) || fluid(state)),
        MOTION_BLOCKING_NO_LEAVES(state -> (blocksMotion(state) || fluid(state)) && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public Predicate<BlockState> isOpaque() {
            return counts;
        }

        private static boolean notAir(BlockState state) {
            return !state.isAir();
        }

        private static boolean blocksMotion(BlockState state) {
            return state.getBlock().properties().hasCollision();
        }

        /**
         * Minecraft tests the state's fluid, so waterlogged blocks count too; here only blocks
         * built with liquid() count.
         */
        private static boolean fluid(BlockState state) {
            return state.getBlock().properties().isLiquid();
        }
    }
}

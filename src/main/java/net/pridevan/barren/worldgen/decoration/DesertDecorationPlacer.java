/*
 * Turns a DecorationCandidate into blocks in a WorldGenLevel. place seeds a RandomSource from the
 * candidate's placementSeed and dispatches on its kind to one cluster method. Each cluster
 * scatters attempts around the candidate through randomPosition, which keeps only spots inside a
 * disc, on the same terrain kind and within a height band, and then checks air and ground before
 * setting blocks with UPDATE_CLIENTS. Results repeat for the same seed and world contents only
 * while the number and order of random draws stay the same; adding, removing or reordering a draw
 * changes every later choice in that cluster.
 */
package net.pridevan.barren.worldgen.decoration;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.TerrainKind;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class DesertDecorationPlacer {
    /**
     * Short grass, set only where canPlacePlant finds air above sand or red sand.
     */
    private static final BlockState DRY_GRASS = Blocks.SHORT_GRASS.defaultBlockState();

    /**
     * Persistent with distance 1 so the game's leaf decay leaves these free-standing leaves in
     * place. Built when the class loads, so FIBER_LEAVES must be resolvable by then.
     */
    private static final BlockState SHRUB_LEAVES =
            BarrenBlocks.FIBER_LEAVES.get()
                    .defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true)
                    .setValue(LeavesBlock.DISTANCE, 1);

    /**
     * Same state as SHRUB_LEAVES; the choices between the two still draw from the random source,
     * which keeps the draw sequence fixed.
     */
    private static final BlockState GREEN_SHRUB_LEAVES =
            SHRUB_LEAVES;

    /**
     * Scattered stones are slabs, half a block tall; this sandstone one is chosen with probability
     * settings.sandstoneRockChance, otherwise the stone slab.
     */
    private static final BlockState SANDSTONE_STONE =
            Blocks.SANDSTONE_SLAB.defaultBlockState();

    private static final BlockState NATURAL_STONE =
            Blocks.STONE_SLAB.defaultBlockState();

    /**
     * Slabs scattered around each driftwood log.
     */
    private static final BlockState DRIFTWOOD_SLAB =
            Blocks.OAK_SLAB.defaultBlockState();

    private final TerrainSampler terrainSampler;
    private final BarrenWorldgenConfig.DecorationSettings settings;

    public DesertDecorationPlacer(
            TerrainSampler terrainSampler,
            BarrenWorldgenConfig.DecorationSettings settings
    ) {
        // Both dependencies are checked here so placement never meets a null sampler or settings
        // later.
        if (terrainSampler == null) {
            throw new IllegalArgumentException("Terrain sampler must not be null.");
        }

        if (settings == null) {
            throw new IllegalArgumentException("Decoration settings must not be null.");
        }

        this.terrainSampler = terrainSampler;
        this.settings = settings;
    }

    public void place(WorldGenLevel level, DecorationCandidate candidate) {
        // A fresh source per call, seeded only by the candidate, so replaying the same candidate
        // repeats its draws.
        RandomSource random = RandomSource.create(candidate.placementSeed());

        switch (candidate.kind()) {
            case DRY_GRASS_CLUSTER -> placeDryGrassCluster(level, candidate, random);
            case SHRUB_CLUSTER -> placeShrubCluster(level, candidate, random);
            case STONE_CLUSTER -> placeStoneCluster(level, candidate, random);
            case DRIFTWOOD_CLUSTER -> placeDriftwoodCluster(level, candidate, random);
            case PALM_GROVE -> placePalmGrove(level, candidate, random);
            case CACTUS_CLUSTER -> placeCactusCluster(level, candidate, random);
            case DEAD_BUSH_CLUSTER -> placeDeadBushCluster(level, candidate, random);
            case BOULDER_CLUSTER -> placeBoulderCluster(level, candidate, random);
        }
    }

    private void placeDryGrassCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 16 to 36 attempts; disc misses and failed checks still use up an attempt, so fewer
        // blades usually land.
        int attempts = 16 + random.nextInt(21);

        for (int attempt = 0; attempt < attempts; attempt++) {
            PlacementPosition position = randomPosition(
                    candidate,
                    random,
                    settings.grassClusterRadius(),
                    4
            );

            if (position == null || !canPlacePlant(level, position)) {
                continue;
            }

            level.setBlock(position.blockPos(), DRY_GRASS, Block.UPDATE_CLIENTS);
        }
    }

    private void placeDeadBushCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 2 to 6 attempts within 9 blocks of the candidate and 3 blocks of its height.
        int attempts = 2 + random.nextInt(5);

        for (int attempt = 0; attempt < attempts; attempt++) {
            PlacementPosition position = randomPosition(candidate, random, 9, 3);

            if (position == null || !canPlacePlant(level, position)) {
                continue;
            }

            level.setBlock(
                    position.blockPos(),
                    Blocks.DEAD_BUSH.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
        }
    }

    private void placeShrubCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 3 to 7 shrubs; a failed spot is skipped, not retried.
        int shrubCount = 3 + random.nextInt(5);

        for (int shrub = 0; shrub < shrubCount; shrub++) {
            PlacementPosition position = randomPosition(
                    candidate,
                    random,
                    settings.shrubClusterRadius(),
                    3
            );

            // Only the shrub's center is checked; its branches and top go through placeIfAir and
            // need no ground beneath.
            if (position == null || !canPlaceSolidDecoration(level, position)) {
                continue;
            }

            placeSmallShrub(
                    level,
                    position.blockPos(),
                    random
            );
        }
    }

    /**
     * Builds one shrub at center with no terrain or ground check; the seed alone fixes its shape.
     */
    public void placeCanyonShrub(
            WorldGenLevel level,
            BlockPos center,
            long seed
    ) {
        placeSmallShrub(
                level,
                center,
                RandomSource.create(seed)
        );
    }

    private void placeSmallShrub(
            WorldGenLevel level,
            BlockPos center,
            RandomSource random
    ) {
        BlockState primaryLeaves = random.nextFloat() < 0.65F
                ? SHRUB_LEAVES
                : GREEN_SHRUB_LEAVES;

        // The center is set only where it is air, but the branches are still tried if it is
        // occupied.
        placeIfAir(level, center, primaryLeaves);

        // 2 to 4 branches starting at a random compass direction and turning clockwise; at most
        // four means no direction repeats, e.g. offset 3 with 3 branches gives west, north, east.
        int branchCount = 2 + random.nextInt(3);
        int directionOffset = random.nextInt(4);

        Direction[] directions = {
                Direction.NORTH,
                Direction.EAST,
                Direction.SOUTH,
                Direction.WEST
        };

        for (int branch = 0; branch < branchCount; branch++) {
            Direction direction = directions[
                    (directionOffset + branch) % directions.length
                ];

            BlockState branchLeaves = random.nextFloat() < 0.55F
                    ? primaryLeaves
                    : GREEN_SHRUB_LEAVES;

            placeIfAir(
                    level,
                    center.relative(direction),
                    branchLeaves
            );
        }

        // 85% of shrubs get one more leaf block above the center.
        if (random.nextFloat() < 0.85F) {
            placeIfAir(
                    level,
                    center.above(),
                    GREEN_SHRUB_LEAVES
            );
        }
    }

    private void placeStoneCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 4 to 10 stones within radius 8 and up to 5 blocks above or below the candidate.
        int stoneCount = 4 + random.nextInt(7);

        for (int stone = 0; stone < stoneCount; stone++) {
            PlacementPosition position = randomPosition(candidate, random, 8, 5);

            if (position == null || !canPlaceSolidDecoration(level, position)) {
                continue;
            }

            // The slab type is drawn only after a spot passes, so failed spots do not consume this
            // draw.
            BlockState stoneState = random.nextDouble() < settings.sandstoneRockChance()
                    ? SANDSTONE_STONE
                    : NATURAL_STONE;

            level.setBlock(position.blockPos(), stoneState, Block.UPDATE_CLIENTS);
        }
    }

    private void placeDriftwoodCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 1 to 3 logs per cluster, each 2 to 4 blocks long along X or Z.
        int pieceCount = 1 + random.nextInt(3);

        for (int piece = 0; piece < pieceCount; piece++) {
            PlacementPosition position = randomPosition(candidate, random, 10, 2);

            // No ground check here; placeDriftwoodPiece checks each block it sets.
            if (position == null) {
                continue;
            }

            Direction.Axis axis = random.nextBoolean()
                    ? Direction.Axis.X
                    : Direction.Axis.Z;

            int length = 2 + random.nextInt(3);

            placeDriftwoodPiece(level, position, axis, length, random);
        }
    }

    private void placeDriftwoodPiece(
            WorldGenLevel level,
            PlacementPosition origin,
            Direction.Axis axis,
            int length,
            RandomSource random
    ) {
        BlockState logState = Blocks.STRIPPED_OAK_LOG
                .defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);

        // The log runs from the origin in the positive direction; a block is skipped where the
        // terrain is not at the origin's height or the spot fails canPlaceSolidDecoration, so a
        // piece can have gaps or end up empty.
        for (int offset = 0; offset < length; offset++) {
            int x = origin.x() + (axis == Direction.Axis.X ? offset : 0);
            int z = origin.z() + (axis == Direction.Axis.Z ? offset : 0);

            TerrainSample sample = terrainSampler.sample(x, z);

            if (sample.surfaceHeight() != origin.surfaceY()) {
                continue;
            }

            PlacementPosition position = new PlacementPosition(
                    x,
                    origin.surfaceY(),
                    z
            );

            if (canPlaceSolidDecoration(level, position)) {
                level.setBlock(position.blockPos(), logState, Block.UPDATE_CLIENTS);
            }
        }

        int minimumSlabs = settings.minimumDriftwoodSlabs();
        int maximumSlabs = settings.maximumDriftwoodSlabs();
        // Requires maximumDriftwoodSlabs ≥ minimumDriftwoodSlabs so the bound passed to nextInt is
        // positive; e.g. 1 and 3 give 1 to 3 slabs.
        int slabCount = minimumSlabs
                + random.nextInt(maximumSlabs - minimumSlabs + 1);

        for (int slab = 0; slab < slabCount; slab++) {
            // Slabs fall in a box one block past both ends and sides of the log: for length 3
            // along X, dx runs -1 to 3 and dz -1 to 1.
            int alongOffset = random.nextInt(length + 2) - 1;
            int sidewaysOffset = random.nextInt(3) - 1;

            int slabX;
            int slabZ;

            if (axis == Direction.Axis.X) {
                slabX = origin.x() + alongOffset;
                slabZ = origin.z() + sidewaysOffset;
            } else {
                slabX = origin.x() + sidewaysOffset;
                slabZ = origin.z() + alongOffset;
            }

            TerrainSample slabSample = terrainSampler.sample(slabX, slabZ);

            // Same level rule as the logs; slabs need air, so they never replace a log set above.
            if (slabSample.surfaceHeight() != origin.surfaceY()) {
                continue;
            }

            PlacementPosition slabPosition = new PlacementPosition(
                    slabX,
                    origin.surfaceY(),
                    slabZ
            );

            if (canPlaceSolidDecoration(level, slabPosition)) {
                level.setBlock(
                        slabPosition.blockPos(),
                        DRIFTWOOD_SLAB,
                        Block.UPDATE_CLIENTS
                );
            }
        }
    }

    private void placePalmGrove(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // Aims for 3 to 10 palms but stops after three times that many attempts, so a crowded or
        // uneven area can end with fewer.
        int targetPalmCount = 3 + random.nextInt(8);
        int placedPalmCount = 0;
        int maximumAttempts = targetPalmCount * 3;

        for (
                int attempt = 0;
                attempt < maximumAttempts && placedPalmCount < targetPalmCount;
                attempt++
        ) {
            PlacementPosition position = randomPosition(candidate, random, 13, 2);

            if (position == null || !canPlaceSolidDecoration(level, position)) {
                continue;
            }

            boolean placed = PalmTreeGenerator.place(
                    level,
                    position.blockPos(),
                    random
            );

            // Only a true return from PalmTreeGenerator.place counts toward the target.
            if (placed) {
                placedPalmCount++;
            }
        }
    }

    private void placeCactusCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // 3 to 7 attempts; the height is drawn before the column check, so a rejected column still
        // consumes that draw.
        int attempts = 3 + random.nextInt(5);

        for (int attempt = 0; attempt < attempts; attempt++) {
            PlacementPosition position = randomPosition(candidate, random, 10, 3);

            if (position == null) {
                continue;
            }

            int height = selectCactusHeight(random);

            if (!canPlaceCactusColumn(level, position.blockPos(), height)) {
                continue;
            }

            for (int offsetY = 0; offsetY < height; offsetY++) {
                level.setBlock(
                        position.blockPos().above(offsetY),
                        Blocks.CACTUS.defaultBlockState(),
                        Block.UPDATE_CLIENTS
                );
            }
        }
    }

    /**
     * Height 1 for rolls under 0.62, 2 under 0.92, else 3: about 62%, 30% and 8%.
     */
    private static int selectCactusHeight(RandomSource random) {
        float roll = random.nextFloat();

        if (roll < 0.62F) {
            return 1;
        }

        if (roll < 0.92F) {
            return 2;
        }

        return 3;
    }

    /**
     * True only when the base sits on sand or red sand and every cell of the column is air with no
     * horizontal neighbour whose collision shape is a full block.
     */
    private static boolean canPlaceCactusColumn(
            WorldGenLevel level,
            BlockPos base,
            int height
    ) {
        BlockState ground = level.getBlockState(base.below());

        if (!ground.is(Blocks.SAND) && !ground.is(Blocks.RED_SAND)) {
            return false;
        }

        for (int offsetY = 0; offsetY < height; offsetY++) {
            BlockPos position = base.above(offsetY);

            if (!level.getBlockState(position).isAir()) {
                return false;
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockState neighbour = level.getBlockState(position.relative(direction));

                if (neighbour.isCollisionShapeFullBlock(
                        level,
                        position.relative(direction)
                )) {
                    return false;
                }
            }
        }

        return true;
    }

    private void placeBoulderCluster(
            WorldGenLevel level,
            DecorationCandidate candidate,
            RandomSource random
    ) {
        // Only rocky barrens can get a second boulder, at 35%; the float is drawn only on that
        // terrain because && stops early otherwise.
        int boulderCount =
                candidate.terrainKind() == TerrainKind.ROCKY_BARRENS
                        && random.nextFloat() < 0.35F
                        ? 2
                        : 1;

        for (int boulder = 0; boulder < boulderCount; boulder++) {
            PlacementPosition center;

            // The first boulder sits on the candidate itself and skips randomPosition's checks;
            // the second is scattered within 8 blocks and may come back null.
            if (boulder == 0) {
                center = new PlacementPosition(
                        candidate.x(),
                        candidate.surfaceY(),
                        candidate.z()
                );
            } else {
                center = randomPosition(candidate, random, 8, 3);
            }

            if (center == null) {
                continue;
            }

            // Radii of 2 or 3 on each axis and a peak of 2 to 4 blocks.
            int radiusX = 2 + random.nextInt(2);
            int radiusZ = 2 + random.nextInt(2);
            int maximumHeight = 2 + random.nextInt(3);

            placeBoulder(
                    level,
                    candidate,
                    center,
                    radiusX,
                    radiusZ,
                    maximumHeight,
                    random
            );
        }
    }

    private void placeBoulder(
            WorldGenLevel level,
            DecorationCandidate candidate,
            PlacementPosition center,
            int radiusX,
            int radiusZ,
            int maximumHeight,
            RandomSource random
    ) {
        for (int offsetX = -radiusX; offsetX <= radiusX; offsetX++) {
            for (int offsetZ = -radiusZ; offsetZ <= radiusZ; offsetZ++) {
                // Ellipse test in units of the radii: a cell is inside when (dx/rx)² + (dz/rz)² is
                // at most 1 plus a jitter in [-0.16, 0.16) drawn for every cell, which roughens
                // the outline; e.g. rx 2, rz 3 and cell (2, 1) give about 1.11, kept only if the
                // jitter exceeds 0.11.
                double normalizedX = (double) offsetX / radiusX;
                double normalizedZ = (double) offsetZ / radiusZ;
                double distanceSquared =
                        (normalizedX * normalizedX) + (normalizedZ * normalizedZ);

                double edgeVariation = (random.nextDouble() - 0.5D) * 0.32D;

                if (distanceSquared > 1.0D + edgeVariation) {
                    continue;
                }

                int x = center.x() + offsetX;
                int z = center.z() + offsetZ;

                TerrainSample terrainSample = terrainSampler.sample(x, z);

                // Cells on a different terrain kind, or more than 3 blocks above or below the
                // center, are skipped.
                if (terrainSample.terrainKind() != candidate.terrainKind()) {
                    continue;
                }

                if (
                        Math.abs(
                                terrainSample.surfaceHeight() - center.surfaceY()
                        ) > 3
                ) {
                    continue;
                }

                // Each column stands on its own cell's sampled surface, so the boulder follows
                // uneven ground.
                BlockPos base = new BlockPos(
                        x,
                        terrainSample.surfaceHeight(),
                        z
                );

                if (!canPlaceBoulderBase(level, base)) {
                    continue;
                }

                // Clamped at 0 because the jitter lets cells with distanceSquared above 1 through.
                double centerStrength = Math.max(
                        0.0D,
                        1.0D - distanceSquared
                );

                // Taller near the center: with maximumHeight 4, the center cell gets 1 + floor(3 +
                // u·0.75) = 4, while an edge cell gets 1 + floor(u·0.75) = 1.
                int columnHeight = 1
                        + (int) Math.floor(
                        (centerStrength * (maximumHeight - 1))
                                + (random.nextDouble() * 0.75D)
                );

                columnHeight = Math.min(columnHeight, maximumHeight);

                for (
                        int offsetY = 0;
                        offsetY < columnHeight;
                        offsetY++
                ) {
                    BlockPos position = base.above(offsetY);

                    // Stops at the first occupied block, so nothing is replaced; the column can
                    // end short, and then its top block came from the lower mix.
                    if (!level.getBlockState(position).isAir()) {
                        break;
                    }

                    level.setBlock(
                            position,
                            selectBoulderBlock(
                                    random,
                                    offsetY,
                                    columnHeight
                            ),
                            Block.UPDATE_CLIENTS
                    );
                }
            }
        }
    }

    /**
     * Same ground set as canPlaceSolidDecoration plus stone.
     */
    private static boolean canPlaceBoulderBase(
            WorldGenLevel level,
            BlockPos position
    ) {
        if (!level.getBlockState(position).isAir()) {
            return false;
        }

        BlockState ground = level.getBlockState(position.below());

        return ground.is(Blocks.SAND)
                || ground.is(Blocks.RED_SAND)
                || ground.is(Blocks.SANDSTONE)
                || ground.is(Blocks.STONE)
                || ground.is(Blocks.GRASS_BLOCK);
    }

    /**
     * Top block of the planned column: 62% sandstone, 26% smooth sandstone, 12% stone; lower
     * blocks: 52% sandstone, 20% smooth sandstone, 22% stone, 6% cobblestone.
     */
    private static BlockState selectBoulderBlock(
            RandomSource random,
            int offsetY,
            int columnHeight
    ) {
        float roll = random.nextFloat();
        boolean upperSurface = offsetY == columnHeight - 1;

        if (upperSurface) {
            if (roll < 0.62F) {
                return Blocks.SANDSTONE.defaultBlockState();
            }

            if (roll < 0.88F) {
                return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            }

            return Blocks.STONE.defaultBlockState();
        }

        if (roll < 0.52F) {
            return Blocks.SANDSTONE.defaultBlockState();
        }

        if (roll < 0.72F) {
            return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
        }

        if (roll < 0.94F) {
            return Blocks.STONE.defaultBlockState();
        }

        return Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Picks an offset in the square of side 2·radius+1 and returns null for corners outside the
     * disc instead of retrying, e.g. radius 8 and offset (6, 6) give 72 > 64. It also returns null
     * where the sampled terrain kind differs from the candidate's or the surface lies more than
     * maximumHeightDifference from candidate.surfaceY; otherwise the result takes the sampled
     * height, which can differ from the candidate's.
     */
    private PlacementPosition randomPosition(
            DecorationCandidate candidate,
            RandomSource random,
            int radius,
            int maximumHeightDifference
    ) {
        int offsetX = random.nextInt((radius * 2) + 1) - radius;
        int offsetZ = random.nextInt((radius * 2) + 1) - radius;

        if (offsetX * offsetX + offsetZ * offsetZ > radius * radius) {
            return null;
        }

        int x = candidate.x() + offsetX;
        int z = candidate.z() + offsetZ;

        TerrainSample sample = terrainSampler.sample(x, z);

        if (sample.terrainKind() != candidate.terrainKind()) {
            return null;
        }

        if (
                Math.abs(
                        sample.surfaceHeight() - candidate.surfaceY()
                ) > maximumHeightDifference
        ) {
            return null;
        }

        return new PlacementPosition(
                x,
                sample.surfaceHeight(),
                z
        );
    }

    /**
     * Treats surfaceY as the first block above ground: it must be air, and the block below must be
     * sand or red sand.
     */
    private static boolean canPlacePlant(
            WorldGenLevel level,
            PlacementPosition position
    ) {
        BlockPos blockPosition = position.blockPos();

        if (!level.getBlockState(blockPosition).isAir()) {
            return false;
        }

        BlockState ground = level.getBlockState(blockPosition.below());

        return ground.is(Blocks.SAND) || ground.is(Blocks.RED_SAND);
    }

    /**
     * Like canPlacePlant but also accepts sandstone and grass block underneath.
     */
    private static boolean canPlaceSolidDecoration(
            WorldGenLevel level,
            PlacementPosition position
    ) {
        BlockPos blockPosition = position.blockPos();

        if (!level.getBlockState(blockPosition).isAir()) {
            return false;
        }

        BlockState ground = level.getBlockState(blockPosition.below());

        return ground.is(Blocks.SAND)
                || ground.is(Blocks.RED_SAND)
                || ground.is(Blocks.SANDSTONE)
                || ground.is(Blocks.GRASS_BLOCK);
    }

    /**
     * Sets a block with no ground check; occupied spots keep their block.
     */
    private static void placeIfAir(
            WorldGenLevel level,
            BlockPos position,
            BlockState state
    ) {
        if (level.getBlockState(position).isAir()) {
            level.setBlock(position, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Column position whose y is the sampled surface height, where the decoration block itself
     * goes.
     */
    private record PlacementPosition(
            int x,
            int surfaceY,
            int z
    ) {
        private BlockPos blockPos() {
            return new BlockPos(x, surfaceY, z);
        }
    }
}

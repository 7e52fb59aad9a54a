/*
 * Decorates ravine lakes in one chunk. Flooded columns can get kelp or seagrass on clay, gravel or
 * packed mud. Dry columns within two blocks of water can get sugar cane, ferns, tall grass or
 * large ferns. place drops the chunk early on the centre sample or when no lakes are near. For
 * each column it runs the cheap nearLake radius test before sampling terrain. Flooded columns go
 * to underwater; the rest go to shore on a 43% hash roll. In shore, nearestWater checks fixed
 * offsets for flooded columns, and the result picks between cane and sedge densities. Every roll
 * uses unit with its own salt, so the output is fixed per world.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.List;

import net.pridevan.barren.worldgen.ravine.CanyonRavineLakeField;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class RavineLakePlantPlacer {
    private static final double SEAGRASS_CHANCE = 0.19D;
    private static final double KELP_CHANCE = 0.075D;
    private static final double SEDGE_CHANCE = 0.35D;
    private static final double REED_CHANCE = 0.08D;
    /**
     * The first four offsets are the direct neighbours and count as distance 1. The other eight
     * count as distance 2, so nearestWater depends on this order.
     */
    private static final int[][] SHORE_OFFSETS = new int[][] {
            {1,0},{-1,0},{0,1},{0,-1},{2,0},{-2,0},{0,2},{0,-2},{1,1},{1,-1},{-1,1},{-1,-1}
    };

    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineLakePlantPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX(), startZ = chunk.getPos().getMinBlockZ();
        TerrainSample center = terrain.sample(startX + 8, startZ + 8);
        // Both conditions must hold to skip. For example, floor distance -50 with blend 0.95 still
        // gets decorated.
        if (center.ravineFloorDistance() < -45.0D && center.ravineEntryBlend() < 0.90D) return;
        List<CanyonRavineLakeField.Lake> nearbyLakes = lakes.lakesNear(startX, startZ);
        if (nearbyLakes.isEmpty()) return;
        for (int localX = 0; localX < 16; localX++) {
            int x = startX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = startZ + localZ;
                if (!nearLake(nearbyLakes, x, z)) continue;
                TerrainSample sample = terrain.sample(x, z);
                CanyonRavineLakeField.LakeColumn lake = lakes.column(nearbyLakes, x, z, sample);
                if (lake != null && lake.flooded()) underwater(level, x, z, lake);
                else if (unit(x, z, 1408751981554192575L) < 0.43D) {
                    shore(level, nearbyLakes, x, z, sample, lake, startX, startZ);
                }
            }
        }
    }

    private void underwater(WorldGenLevel level, int x, int z, CanyonRavineLakeField.LakeColumn lake) {
        // This is the water depth. For example, bed 58 and water 61 give depth 3, and plants start
        // at 59.
        int water = lake.waterY() - lake.bedY();
        int bottom = lake.bedY() + 1;
        if (water < 1 || bottom <= level.getMinBuildHeight() || lake.waterY() >= level.getMaxBuildHeight()) return;
        BlockPos base = new BlockPos(x, bottom, z);
        BlockState baseWater = level.getBlockState(base);
        if (!baseWater.is(Blocks.WATER) || !lakeFloor(level.getBlockState(base.below()))) return;
        // Kelp needs two water blocks: the plant at the base and the top one block above.
        if (water >= 2 && unit(x, z, 3062902928147105760L) < KELP_CHANCE) {
            BlockPos topPos = base.above();
            BlockState topWater = level.getBlockState(topPos);
            BlockState kelpPlant = Blocks.KELP_PLANT.defaultBlockState();
            BlockState kelpTop = Blocks.KELP.defaultBlockState();
            // The base is set first so that the top's survival check sees a kelp plant beneath it.
            if (topWater.is(Blocks.WATER) && kelpPlant.canSurvive(level, base)) {
                level.setBlock(base, kelpPlant, Block.UPDATE_CLIENTS);
                if (kelpTop.canSurvive(level, topPos)) {
                    level.setBlock(topPos, kelpTop, Block.UPDATE_CLIENTS);
                    return;
                }
                // If the top cannot stand, the base is put back to the water state read earlier,
                // and the seagrass roll below still runs.
                level.setBlock(base, baseWater, Block.UPDATE_CLIENTS);
            }
        }
        // The sine wave makes meadow range from 0.4 to 1.0 in diagonal bands, so the seagrass
        // chance moves between 0.076 and 0.19.
        double meadow = 0.70D + 0.30D * Math.sin(x * 0.19D + z * 0.12D);
        if (unit(x, z, 7321696571913964575L) < SEAGRASS_CHANCE * meadow) {
            BlockState seagrass = Blocks.SEAGRASS.defaultBlockState();
            if (seagrass.canSurvive(level, base)) level.setBlock(base, seagrass, Block.UPDATE_CLIENTS);
        }
    }

    private void shore(WorldGenLevel level, List<CanyonRavineLakeField.Lake> nearbyLakes, int x, int z,
                       TerrainSample sample, CanyonRavineLakeField.LakeColumn column, int startX, int startZ) {
        if (sample.canyonMainMassVisible() || sample.canyonOutlineDistance() >= -55.0D
                || sample.ravineEntryBlend() < 0.90D
                || sample.ravineFloorDistance() < 9.0D) return;
        int surfaceY = column == null ? sample.surfaceHeight() : column.bedY() + 1;
        // Two blocks of headroom leave space for double plants and canes.
        if (surfaceY <= level.getMinBuildHeight() || surfaceY + 2 >= level.getMaxBuildHeight()) return;
        BlockPos floor = new BlockPos(x, surfaceY, z);
        BlockState support = level.getBlockState(floor.below());
        BlockState occupied = level.getBlockState(floor);
        if (!shoreGround(support) || !replaceableGrass(occupied)) return;
        int waterDistance = nearestWater(nearbyLakes, x, z);
        // A value of 3 from nearestWater means no flooded column within the offsets, so the column
        // gets no plant.
        if (waterDistance > 2) return;

        // Cane goes only beside water, on local 1..14, which excludes the chunk's outer ring of
        // columns.
        if (waterDistance == 1 && x > startX && x < startX + 15 && z > startZ && z < startZ + 15
                && unit(x, z, 4647049742095112655L) < REED_CHANCE) {
            BlockState cane = Blocks.SUGAR_CANE.defaultBlockState();
            if (cane.canSurvive(level, floor)) {
                // 2 + floor(unit * 2) gives a height of 2 or 3.
                int height = 2 + (int) (unit(x, z, 1976689309554757770L) * 2.0D);
                // Growth stops at the first block that is occupied or cannot hold cane, so a cane
                // can end up shorter than height.
                for (int increment = 0; increment < height; increment++) {
                    BlockPos target = floor.above(increment);
                    if (target.getY() >= level.getMaxBuildHeight()
                            || !replaceableGrass(level.getBlockState(target))
                            || !cane.canSurvive(level, target)) break;
                    level.setBlock(target, cane, Block.UPDATE_CLIENTS);
                }
                // Once cane is able to stand here, the column gets no sedge, even if the loop
                // ended early.
                return;
            }
        }
        // The base chance is 0.35 beside water and 0.21 two blocks away. The wave then scales it
        // by 0.5 to 1.0; for example, beside water it ranges from 0.175 to 0.35.
        double density = waterDistance == 1 ? SEDGE_CHANCE : 0.21D;
        density *= 0.75D + 0.25D * Math.sin(x * 0.24D - z * 0.16D);
        if (unit(x, z, 7792535340674118525L) >= density) return;
        // 42% of columns try a double plant, and 27% of those become large ferns. A double plant
        // that cannot be placed falls back to a single fern.
        boolean tall = unit(x, z, 3814425832106481195L) < 0.42D;
        if (tall && level.getBlockState(floor.above()).isAir()) {
            BlockState doublePlant = unit(x, z, 3424453556769289140L) < 0.27D
                    ? Blocks.LARGE_FERN.defaultBlockState() : Blocks.TALL_GRASS.defaultBlockState();
            if (doublePlant.canSurvive(level, floor)) {
                DoublePlantBlock.placeAt(level, doublePlant, floor, Block.UPDATE_CLIENTS);
                return;
            }
        }
        BlockState plant = Blocks.FERN.defaultBlockState();
        if (plant.canSurvive(level, floor)) level.setBlock(floor, plant, Block.UPDATE_CLIENTS);
    }

    /**
     * Returns 1 if a direct neighbour is flooded, 2 if only one of the further eight is, and 3 if
     * none are. The first flooded offset in the array decides.
     */
    private int nearestWater(List<CanyonRavineLakeField.Lake> nearbyLakes, int x, int z) {
        for (int index = 0; index < SHORE_OFFSETS.length; index++) {
            int nearX = x + SHORE_OFFSETS[index][0], nearZ = z + SHORE_OFFSETS[index][1];
            TerrainSample sample = terrain.sample(nearX, nearZ);
            CanyonRavineLakeField.LakeColumn column = lakes.column(nearbyLakes, nearX, nearZ, sample);
            if (column != null && column.flooded()) return index < 4 ? 1 : 2;
        }
        return 3;
    }

    private static boolean nearLake(List<CanyonRavineLakeField.Lake> nearbyLakes, int x, int z) {
        for (CanyonRavineLakeField.Lake lake : nearbyLakes) {
            // The radius test compares squared distances to avoid a square root. For example, a
            // long radius of 10 gives a limit of 25 blocks.
            double limit = lake.longRadius() * 1.70D + 8.0D;
            double dx = x - lake.x(), dz = z - lake.z();
            if (dx * dx + dz * dz <= limit * limit) return true;
        }
        return false;
    }

    private static boolean lakeFloor(BlockState state) {
        return state.is(Blocks.CLAY) || state.is(Blocks.GRAVEL) || state.is(Blocks.PACKED_MUD);
    }

    private static boolean shoreGround(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)
                || state.is(Blocks.PACKED_MUD) || state.is(Blocks.SAND);
    }

    private static boolean replaceableGrass(BlockState state) {
        return state.isAir() || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN);
    }

    /**
     * Same hash as the other placers: the seed, salt and coordinates are scrambled and the top 53
     * bits are mapped into [0, 1).
     */
    private double unit(int x, int z, long salt) {
        long value = worldSeed ^ salt ^ ((long) x * 341_873_128_712L) ^ ((long) z * 132_897_987_541L);
        value ^= value >>> 30; value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27; value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }
}

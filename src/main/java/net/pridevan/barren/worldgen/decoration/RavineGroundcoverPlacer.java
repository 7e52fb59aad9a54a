/*
 * Scatters short grass, ferns and tall grass on grass blocks across a ravine floor, densest near
 * the sides and sparse in the middle. place visits all 256 columns of the chunk. Each column must
 * pass the terrain gates. Flooded lake columns are skipped, and dry lake columns use the bed
 * height. A density is built from the floor distance and two layers of value noise, and a
 * per-column hash must fall below it. A second hash then picks the plant. Everything is derived
 * from the seed and coordinates.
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

public final class RavineGroundcoverPlacer {
    /**
     * The density runs from this side value down to CENTER_DENSITY as central clearance goes from
     * 0 to 1.
     */
    private static final double SIDE_DENSITY = 0.74D;
    private static final double CENTER_DENSITY = 0.10D;
    private static final double CENTRAL_ROUTE_DISTANCE = 31.0D;
    private final long worldSeed;
    private final TerrainSampler terrain;
    private final CanyonRavineLakeField lakes;

    public RavineGroundcoverPlacer(long worldSeed, TerrainSampler terrain, CanyonRavineLakeField lakes) {
        this.worldSeed = worldSeed;
        this.terrain = terrain;
        this.lakes = lakes;
    }

    public void place(WorldGenLevel level, ChunkAccess chunk) {
        int startX = chunk.getPos().getMinBlockX(), startZ = chunk.getPos().getMinBlockZ();
        List<CanyonRavineLakeField.Lake> nearbyLakes = null;
        for (int localX = 0; localX < 16; localX++) {
            int x = startX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = startZ + localZ;
                TerrainSample sample = terrain.sample(x, z);
                if (sample.canyonOutlineDistance() >= -55.0D
                        || sample.canyonMainMassVisible()
                        || sample.ravineFloorDistance() <= 5.0D
                        || sample.ravineEntryBlend() < 0.90D) continue;
                // The lakes are fetched once per chunk, and only when some column passes the
                // terrain gate.
                if (nearbyLakes == null) nearbyLakes = lakes.lakesNear(startX, startZ);
                CanyonRavineLakeField.LakeColumn lake = lakes.column(nearbyLakes, x, z, sample);
                if (lake != null && lake.flooded()) continue;
                // On a dry lake column the plant sits one block above the lake bed, not on the
                // sampled terrain surface.
                int surfaceY = lake == null ? sample.surfaceHeight() : lake.bedY() + 1;
                if (surfaceY < level.getMinBuildHeight() || surfaceY + 1 >= level.getMaxBuildHeight()) continue;
                BlockPos position = new BlockPos(x, surfaceY, z);
                BlockPos support = position.below();
                if (!level.getBlockState(support).is(Blocks.GRASS_BLOCK)
                        || !level.getBlockState(position).isAir()) continue;
                // Worked example: at floor distance 10, sideRegion = smoothStep of 5/13 ≈ 0.33,
                // and clearance is 0. Density is then 0.33 × 0.74 × patches, about 0.16 when
                // patches is 0.65. From distance 39 up, density is 0.10 × patches.
                double sideRegion = smoothStep(5.0D, 18.0D, sample.ravineFloorDistance());
                double centralClearance = smoothStep(23.0D, 39.0D, sample.ravineFloorDistance());
                // patches spans 0.65 ± 0.35 ± 0.18, so 0.12 to 1.18. The max below floors it at
                // 0.15, so no stretch is left completely bare.
                double patches = 0.65D + 0.35D * noise(x, z, 42.0D, 6392563091173345230L)
                        + 0.18D * noise(x, z, 15.0D, 3543371361827906783L);
                double density = sideRegion * lerp(SIDE_DENSITY, CENTER_DENSITY, centralClearance) * Math.max(0.15D, patches);
                if (unit(x, z, 1394646839459887215L) >= density) continue;
                double selector = unit(x, z, 7958408719578220635L);
                // Below 0.12 it tries tall grass. If there is no headroom or the grass cannot
                // survive, it falls through, and since the selector is below 0.27 it gets a fern
                // instead.
                if (selector < 0.12D && level.getBlockState(position.above()).isAir()) {
                    BlockState tall = Blocks.TALL_GRASS.defaultBlockState();
                    if (tall.canSurvive(level, position)) {
                        DoublePlantBlock.placeAt(level, tall, position, Block.UPDATE_CLIENTS);
                        continue;
                    }
                }
                BlockState plant = selector < 0.27D ? Blocks.FERN.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState();
                if (plant.canSurvive(level, position)) level.setBlock(position, plant, Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Value noise on a lattice of scale-sized cells. Signed corner hashes in [-1, 1) are blended
     * bilinearly with smoothstep weights. For example, with scale 42, x = 100 maps to 2.38, which
     * is cell 2 with fade smoothStep(0.38).
     */
    private double noise(int x, int z, double scale, long salt) {
        double sampleX = x / scale, sampleZ = z / scale;
        // floor, not an int cast, so negative coordinates land in the right cell: -0.5 gives cell
        // -1, not 0.
        int cellX = (int) Math.floor(sampleX), cellZ = (int) Math.floor(sampleZ);
        double fadeX = smoothStep(0.0D, 1.0D, sampleX - cellX), fadeZ = smoothStep(0.0D, 1.0D, sampleZ - cellZ);
        return lerp(lerp(signed(cellX, cellZ, salt), signed(cellX + 1, cellZ, salt), fadeX),
                lerp(signed(cellX, cellZ + 1, salt), signed(cellX + 1, cellZ + 1, salt), fadeX), fadeZ);
    }

    private double signed(int x, int z, long salt) {
        return unit(x, z, salt) * 2.0D - 1.0D;
    }

    private double unit(int x, int z, long salt) {
        long value = worldSeed ^ salt ^ ((long) x * 341_873_128_712L) ^ ((long) z * 132_897_987_541L);
        value ^= value >>> 30; value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27; value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }

    /**
     * Clamps the fraction to [0, 1] and applies 3x² - 2x³. Values at or below min give 0, and
     * values at or above max give 1.
     */
    private static double smoothStep(double min, double max, double value) {
        double x = Math.max(0.0D, Math.min(1.0D, (value - min) / (max - min)));
        return x * x * (3.0D - 2.0D * x);
    }

    private static double lerp(double min, double max, double amount) { return min + (max - min) * amount; }
}

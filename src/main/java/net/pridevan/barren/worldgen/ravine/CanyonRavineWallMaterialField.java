/*
 * Decides, for columns near a ravine wall, whether to lay a wall column of beige sand over strata
 * rock, and how deep the sand is. columnAt returns null to leave the column untouched. Otherwise
 * it returns a WallColumn whose blockAt answers per height. It applies the same relief
 * wall-distance offset and strata field as the surface code, keyed by the same world seed.
 */
package net.pridevan.barren.worldgen.ravine;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.minecraft.world.level.block.state.BlockState;

/** Computes wall-local strata and blends beige desert sand into lower canyon courses. */
public final class CanyonRavineWallMaterialField {
    private final long worldSeed;
    private final double desertBaseHeight;
    private final CanyonRavineStrataField strata;
    private final CanyonRavineReliefField relief = new CanyonRavineReliefField();

    public CanyonRavineWallMaterialField(long worldSeed, double desertBaseHeight) {
        this.worldSeed = worldSeed;
        this.desertBaseHeight = desertBaseHeight;
        strata = new CanyonRavineStrataField(worldSeed);
    }

    public WallColumn columnAt(TerrainSample sample, int x, int z) {
        // Negative along distances count as the mouth.
        double along = Math.max(0.0, sample.ravineAlongDistance());
        double materialDistance = sample.ravineFloorDistance() +
                relief.wallDistanceOffset(worldSeed, x, z, along);
        // Returns null where the main canyon mass shows, where there is no entry blend, or where
        // the noisy distance lies outside [−20, 3).
        if (sample.canyonMainMassVisible() || sample.ravineEntryBlend() <= 0.0 ||
                materialDistance < -20.0 || materialDistance >= 3.0) {
            return null;
        }

        // 1 when canyonOutlineDistance is −130 or less, falling to 0 by −10.
        double outsideCanyon = 1.0 - smoothStep(-130.0, -10.0, sample.canyonOutlineDistance());
        // Rises from 0 at 25 blocks along to 1 at 250, scaled by the outline and entry factors.
        double mouthSandBias = smoothStep(25.0, 250.0, along) * outsideCanyon *
                sample.ravineEntryBlend();
        // A noisy per-column threshold decides which columns receive wall material.
        double broadExposure = (noise(0xd7c419e50b63a8f2L, x, z, 34.0) + 1.0) * 0.5;
        double fineExposure = (noise(0x6d2a748e1359b0cfL, x, z, 11.0) + 1.0) * 0.5;
        double columnExposure = (random(3051535422496760175L, x, z) + 1.0) * 0.5;
        // The weights sum to 1, so the threshold lies in [0.20, 0.80]. A bias under 0.20 drops
        // every column and one of 0.80 or more keeps every column.
        double removalThreshold = 0.20 + 0.60 * ((0.45 * broadExposure) +
                (0.25 * fineExposure) + (0.30 * columnExposure));
        if (mouthSandBias < removalThreshold) {
            return null;
        }
        double contour = 0.70 * noise(0xf351d8a64c027e9bL, x, z, 36.0) +
                0.30 * noise(0xa8c14b3d0f596e72L, x, z, 12.0);
        // Gives 1 to 3 sand blocks low on the wall where contour > −0.18. For example, contour 0.3
        // needs materialDistance < −9.4 and gives depth 3.
        int sandDepth = materialDistance < -10.0 + (2.0 * contour) && contour > -0.18
                ? contour > 0.25 ? 3 : contour > 0.02 ? 2 : 1
                : 0;
        if (materialDistance < -6.0) {
            // Low on the wall, keep a sand cover that thins as the mouth blend rises.
            sandDepth = Math.max(sandDepth, (int) Math.round(3.0 * (1.0 - mouthSandBias)));
        }

        // surfaceY is one below the sampled surface height; the last value is how far the bias
        // cleared the threshold, never negative here.
        return new WallColumn(sample.surfaceHeight() - 1, sandDepth,
                strata.columnAt(x, z, desertBaseHeight), mouthSandBias - removalThreshold);
    }

    public record WallColumn(
            int surfaceY,
            int sandDepth,
            CanyonRavineStrataField.StrataColumn strata,
            double distancePastMaterialEdge
    ) {
        public BlockState blockAt(int y) {
            // Answers only for the 69 heights from surfaceY down to surfaceY − 68; null elsewhere.
            if (y > surfaceY || y < surfaceY - 68) {
                return null;
            }
            int depth = surfaceY - y;
            // depth 0 is surfaceY itself, so the top sandDepth blocks are sand and the rest come
            // from the strata column.
            if (depth < sandDepth) {
                return BarrenBlocks.BEIGE_SAND.get().defaultBlockState();
            }
            return strata.rockAt(y);
        }
    }

    private double noise(long salt, int x, int z, double wavelength) {
        double sampleX = x / wavelength;
        double sampleZ = z / wavelength;
        int cellX = (int) Math.floor(sampleX);
        int cellZ = (int) Math.floor(sampleZ);
        // Uses the cubic fade rather than the quintic one of the other fields.
        double fractionX = smooth(sampleX - cellX);
        double fractionZ = smooth(sampleZ - cellZ);
        double lower = lerp(random(salt, cellX, cellZ), random(salt, cellX + 1, cellZ), fractionX);
        double upper = lerp(random(salt, cellX, cellZ + 1), random(salt, cellX + 1, cellZ + 1), fractionX);
        return lerp(lower, upper, fractionZ);
    }

    private double random(long salt, int x, int z) {
        long value = worldSeed ^ salt ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return ((value >>> 11) * (1.0 / (1L << 53))) * 2.0 - 1.0;
    }

    private static double smooth(double value) {
        // Expects a value already in [0, 1]; smoothStep clamps before calling it.
        return value * value * (3.0 - (2.0 * value));
    }

    private static double smoothStep(double min, double max, double value) {
        double normalized = Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
        return smooth(normalized);
    }

    private static double lerp(double start, double end, double amount) {
        return start + ((end - start) * amount);
    }
}

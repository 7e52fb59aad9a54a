/*
 * Lowers local terrain toward a ravine floor for one column. surfaceHeight interpolates a floor
 * from the desert base down by the configured ravine depth over 320 blocks along and adds relief
 * floor noise. It then asks the strata field for a wall profile at the noisy wall distance.
 * Finally it blends the local surface toward that floor by the profile, a 48-block mouth ramp and
 * the sample's entry blend.
 */
package net.pridevan.barren.worldgen.ravine;

import java.util.Objects;

import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Computes the ravine-carved surface height from a ravine sample and the world seed.
 */
public final class CanyonRavineSurfaceField {
    private static final double ENTRANCE_FLOOR_OFFSET = 0.0;
    private static final double DESCENT_LENGTH = 320.0;
    private static final double MOUTH_BLEND_LENGTH = 48.0;

    private final long worldSeed;
    private final double deepFloorDrop;
    private final CanyonRavineReliefField relief;
    private final CanyonRavineStrataField strata;

    public CanyonRavineSurfaceField(
            long worldSeed,
            BarrenWorldgenConfig.CanyonSettings settings
    ) {
        this.worldSeed = worldSeed;
        this.relief = new CanyonRavineReliefField();
        // Throws NullPointerException if settings is null.
        this.deepFloorDrop = Objects.requireNonNull(settings).ravineDepth();
        this.strata = new CanyonRavineStrataField(worldSeed);
    }

    public double surfaceHeight(
            CanyonRavineQuery.RavineSample ravine,
            int x,
            int z,
            double localSurfaceHeight,
            double desertBaseHeight
    ) {
        // Columns with no entry blend or far outside the wall keep their own height.
        if (ravine.entryBlend() <= 0.0 || ravine.signedDistance() <= -25.0) {
            return localSurfaceHeight;
        }

        double alongDistance = Math.max(0.0, ravine.alongDistance());
        double wallDistance = ravine.signedDistance() +
                relief.wallDistanceOffset(worldSeed, x, z, alongDistance);
        // At −18 or below, the strata wall profile is 0 and the toe bias is 0, so influence would
        // be zero anyway.
        if (wallDistance <= -18.0) {
            return localSurfaceHeight;
        }
        // Example: with a depth of 40 at 160 blocks along, descent is 0.5 and the floor sits 20
        // below the desert base before relief.
        double descent = smootherStep(0.0, DESCENT_LENGTH, alongDistance);
        double floorHeight = lerp(
                desertBaseHeight + ENTRANCE_FLOOR_OFFSET,
                desertBaseHeight - deepFloorDrop,
                descent
        );
        floorHeight += relief.floorOffset(worldSeed, x, z, alongDistance);
        double wallFace = strata.wallFace(
                strata.columnAt(x, z, desertBaseHeight),
                wallDistance,
                localSurfaceHeight,
                floorHeight,
                alongDistance
        );
        // Adds up to 0.12 once wallDistance reaches 30; with a full wall face, materialBank then
        // reaches exactly 1.
        double mouthToeBias = 0.12 * smootherStep(0.0, 30.0, wallDistance);
        double materialBank = 0.88 * wallFace + mouthToeBias;
        // Zero at the mouth (alongDistance 0) and unscaled by distance from 48 blocks along.
        double influence = materialBank *
                smootherStep(0.0, MOUTH_BLEND_LENGTH, alongDistance) *
                ravine.entryBlend();
        // Influence 1 gives the floor height and 0 leaves the local surface.
        return lerp(localSurfaceHeight, floorHeight, influence);
    }

    private static double smootherStep(double min, double max, double value) {
        double normalized = Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
        return normalized * normalized * normalized *
                ((normalized * ((normalized * 6.0) - 15.0)) + 10.0);
    }

    private static double lerp(double start, double end, double amount) {
        return start + ((end - start) * amount);
    }

}

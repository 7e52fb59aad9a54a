/*
 * Builds the Desert Flats height field from layered value noise so the ground forms broad, stepped
 * terraces. sampleHeight runs three stages in a fixed order: a broad warp moves the raw block
 * coordinates, two erosion warps sampled at those moved coordinates roughen the edges further, and
 * one large noise read at the final coordinates is turned into a terraced height by
 * createLayeredHeight. Every noise read goes through valueNoise and randomValue, which hash a
 * lattice cell with the world seed and a per-layer salt. No state changes after construction, so a
 * given seed, settings object and block position always give the same height.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DesertFlatsField {
    /**
     * Read only by randomValue, where it seeds every lattice hash, so two fields built with the
     * same seed and settings give identical heights.
     */
    private final long worldSeed;
    private final BarrenWorldgenConfig.DesertFlatsSettings settings;

    public DesertFlatsField(long worldSeed) {
        this(
                worldSeed,
                BarrenConfigDefaults.create()
                        .biomes()
                        .desertFlats()
        );
    }

    /**
     * Both settings and their nested erosion block are checked here so that sampleHeight can call
     * settings.erosion() on every sample without null checks.
     */
    public DesertFlatsField(
            long worldSeed,
            BarrenWorldgenConfig.DesertFlatsSettings settings
    ) {
        if (settings == null) {
            throw new IllegalArgumentException(
                    "Desert Flats settings must not be null."
            );
        }

        if (settings.erosion() == null) {
            throw new IllegalArgumentException(
                    "Desert Flats erosion settings must not be null."
            );
        }

        this.worldSeed = worldSeed;
        this.settings = settings;
    }

    public double sampleHeight(
            int blockX,
            int blockZ
    ) {
        // valueNoise returns a value in [-1, 1), so each warp moves a coordinate by less than
        // distortionStrength blocks; the X and Z warps use different salts (4000 and 4100) so they
        // are independent fields and not one diagonal shift.
        double broadWarpX =
                valueNoise(
                        blockX,
                        blockZ,
                        settings.distortionScale(),
                        4_000L
                ) * settings.distortionStrength();

        double broadWarpZ =
                valueNoise(
                        blockX,
                        blockZ,
                        settings.distortionScale(),
                        4_100L
                ) * settings.distortionStrength();

        double distortedX =
                blockX + broadWarpX;

        double distortedZ =
                blockZ + broadWarpZ;

        // The erosion warps are sampled at the already distorted position, not the raw block, so
        // the edge roughening follows the broadly warped layout; each of the four erosion reads
        // has its own salt.
        double largeEdgeWarpX =
                valueNoise(
                        distortedX,
                        distortedZ,
                        settings.erosion().largeScale(),
                        6_000L
                ) * settings.erosion().largeStrength();

        double largeEdgeWarpZ =
                valueNoise(
                        distortedX,
                        distortedZ,
                        settings.erosion().largeScale(),
                        6_200L
                ) * settings.erosion().largeStrength();

        double smallEdgeWarpX =
                valueNoise(
                        distortedX,
                        distortedZ,
                        settings.erosion().smallScale(),
                        6_100L
                ) * settings.erosion().smallStrength();

        double smallEdgeWarpZ =
                valueNoise(
                        distortedX,
                        distortedZ,
                        settings.erosion().smallScale(),
                        6_300L
                ) * settings.erosion().smallStrength();

        // Large and small erosion offsets are added on top of the broad warp, so the final sample
        // point can sit up to distortionStrength plus both erosion strengths away from the block.
        double edgeWarpedX =
                distortedX + largeEdgeWarpX + smallEdgeWarpX;

        double edgeWarpedZ =
                distortedZ + largeEdgeWarpZ + smallEdgeWarpZ;

        // The terrain itself is read only here, with salt 1000, at the fully warped point; the
        // three warp stages change where features sit, not how tall they are.
        double largeNoise =
                valueNoise(
                        edgeWarpedX,
                        edgeWarpedZ,
                        settings.largeScale(),
                        1_000L
                );

        return createLayeredHeight(
                largeNoise
        );
    }

    /**
     * Splits the scaled noise into a whole terrace index and a fraction, then uses smoothStep to
     * keep each terrace flat until the fraction reaches transitionStart and ramp up to the next
     * one by transitionEnd. Example with terrainRange 4 and transitions 0.6 to 0.9: noise 0.3
     * gives 1.2, terrace 1, fraction 0.2, transition 0, height 1 × layerHeight; noise 0.4375 gives
     * 1.75, fraction 0.75, transition 0.5, height 1.5 × layerHeight.
     */
    private double createLayeredHeight(
            double noise
    ) {
        double scaledNoise =
                noise * settings.terrainRange();

        // Math.floor keeps negative values on the lower terrace: -1.2 gives terrace -2 with
        // fraction 0.8, where truncating would give -1 and a negative fraction.
        double lowerLayer =
                Math.floor(scaledNoise);

        double layerProgress =
                scaledNoise - lowerLayer;

        double transition =
                smoothStep(
                        settings.transitionStart(),
                        settings.transitionEnd(),
                        layerProgress
                );

        return (
                lowerLayer + transition
        ) * settings.layerHeight();
    }

    public BarrenWorldgenConfig.DesertFlatsSettings settings() {
        return settings;
    }

    /**
     * Bilinear value noise: the point is divided by scale, the four surrounding lattice corners
     * get hashed values in [-1, 1), and they are blended with smootherStep weights, so the result
     * also lies in [-1, 1).
     */
    private double valueNoise(
            double blockX,
            double blockZ,
            double scale,
            long salt
    ) {
        double scaledX =
                blockX / scale;

        double scaledZ =
                blockZ / scale;

        // floorToInt picks the lower cell even for negative coordinates, so for scaledX -0.25 the
        // cell is -1 and localX 0.75, keeping localX in [0, 1).
        int cellX =
                floorToInt(scaledX);

        int cellZ =
                floorToInt(scaledZ);

        double localX =
                scaledX - cellX;

        double localZ =
                scaledZ - cellZ;

        // smootherStep has zero slope and curvature at 0 and 1, so neighbouring cells meet without
        // visible creases at the cell borders.
        double smoothX =
                smootherStep(localX);

        double smoothZ =
                smootherStep(localZ);

        double bottomLeft =
                randomValue(
                        cellX,
                        cellZ,
                        salt
                );

        double bottomRight =
                randomValue(
                        cellX + 1,
                        cellZ,
                        salt
                );

        double topLeft =
                randomValue(
                        cellX,
                        cellZ + 1,
                        salt
                );

        double topRight =
                randomValue(
                        cellX + 1,
                        cellZ + 1,
                        salt
                );

        double bottom =
                lerp(
                        bottomLeft,
                        bottomRight,
                        smoothX
                );

        double top =
                lerp(
                        topLeft,
                        topRight,
                        smoothX
                );

        return lerp(
                bottom,
                top,
                smoothZ
        );
    }

    /**
     * Hashes the cell, salt and world seed into one long and maps it into [-1, 1); the same inputs
     * always return the same value, which makes the noise repeatable.
     */
    private double randomValue(
            int cellX,
            int cellZ,
            long salt
    ) {
        long value =
                worldSeed;

        // cellX is promoted to long before the multiply, so large cell indices wrap in 64-bit
        // arithmetic instead of overflowing as int.
        value ^=
                cellX * 341873128712L;

        value ^=
                cellZ * 132897987541L;

        value ^=
                salt * 42317861L;

        value =
                mix(value);

        // Keeping the low 53 bits and dividing by 2^53 gives a value in [0, 1) that a double holds
        // exactly.
        double normalized =
                (value & 0x1FFFFFFFFFFFFFL)
                        / 9_007_199_254_740_992.0;

        return normalized * 2.0 - 1.0;
    }

    private static int floorToInt(
            double value
    ) {
        return (int) Math.floor(value);
    }

    private static double lerp(
            double start,
            double end,
            double progress
    ) {
        return start
                + (end - start) * progress;
    }

    /**
     * Hermite ease 3t² − 2t³ of the position between the two edges, clamped so that values outside
     * the edges give exactly 0 or 1.
     */
    private static double smoothStep(
            double edgeStart,
            double edgeEnd,
            double value
    ) {
        double progress =
                clamp(
                        (value - edgeStart)
                                / (edgeEnd - edgeStart),
                        0.0,
                        1.0
                );

        return progress
                * progress
                * (
                3.0
                        - 2.0 * progress
        );
    }

    /**
     * Quintic ease 6t⁵ − 15t⁴ + 10t³ on the clamped input; for example 0.5 maps to 0.5, and 0.25
     * maps to about 0.104.
     */
    private static double smootherStep(
            double value
    ) {
        double clamped =
                clamp(value, 0.0, 1.0);

        return clamped
                * clamped
                * clamped
                * (
                clamped
                        * (
                        clamped * 6.0
                                - 15.0
                )
                        + 10.0
        );
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(
                minimum,
                Math.min(
                        maximum,
                        value
                )
        );
    }

    /**
     * Xor-shift and multiply rounds spread every input bit across the whole output, so nearby
     * cells and salts give unrelated values.
     */
    private static long mix(
            long value
    ) {
        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;

        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;

        value ^= value >>> 31;

        return value;
    }
}

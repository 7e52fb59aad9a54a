/*
 * Computes how far dry basins sink below the surrounding ground at a block. The block position is
 * warped broadly and then eroded, one negated noise read decides where basins lie, and that basin
 * mask is eased twice (smoothStep, then flattenBasinFloor) before it scales maximumDepth. A second
 * noise adds gentle floor variation that is faded in only toward basin centres. Settings and the
 * erosion block are fixed at construction and every noise read is a pure hash of seed, cell and
 * salt, so results repeat for the same inputs.
 */
package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DryBasinField {
    private final long worldSeed;
    private final BarrenWorldgenConfig.DryBasinSettings settings;
    /**
     * Cached from settings.erosion() after the constructor has checked it for null, so each sample
     * reads it directly.
     */
    private final BarrenWorldgenConfig.ErosionSettings erosionSettings;

    public DryBasinField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes().dryBasins());
    }

    /**
     * Rejects null settings or null erosion settings up front, because sampleHeight reads both on
     * every call.
     */
    public DryBasinField(long worldSeed, BarrenWorldgenConfig.DryBasinSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException(
                    "Dry-basin settings cannot be null."
            );
        }

        if (settings.erosion() == null) {
            throw new IllegalArgumentException("Dry-basin erosion settings cannot be null.");
        }

        this.worldSeed = worldSeed;
        this.settings = settings;
        this.erosionSettings = settings.erosion();
    }

    public double sampleHeight(
            int blockX,
            int blockZ
    ) {
        // Large-scale distortion keeps the low areas from becoming perfect
        // circles and makes the basins feel more natural.
        double broadWarpX =
                valueNoise(
                        blockX,
                        blockZ,
                        settings.distortionScale(),
                        4_000L
                ) * settings.distortionStrength();

        // Salts 4000 and 4100 give the X and Z warps separate noise fields; each offset stays
        // below distortionStrength blocks because valueNoise lies in [-1, 1).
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

        // Layered erosion noise roughens the basin edges.
        double largeErosionX =
                valueNoise(
                        distortedX,
                        distortedZ,
                        erosionSettings.largeScale(),
                        5_000L
                ) * erosionSettings.largeStrength();

        // Every erosion read has its own salt (5000 to 5300), so the four offsets are independent
        // of each other.
        double largeErosionZ =
                valueNoise(
                        distortedX,
                        distortedZ,
                        erosionSettings.largeScale(),
                        5_100L
                ) * erosionSettings.largeStrength();

        double smallErosionX =
                valueNoise(
                        distortedX,
                        distortedZ,
                        erosionSettings.smallScale(),
                        5_200L
                ) * erosionSettings.smallStrength();

        double smallErosionZ =
                valueNoise(
                        distortedX,
                        distortedZ,
                        erosionSettings.smallScale(),
                        5_300L
                ) * erosionSettings.smallStrength();

        // The eroded point combines the broad warp and both erosion offsets, so it can lie up to
        // the sum of all three strengths from the block.
        double erodedX =
                distortedX + largeErosionX + smallErosionX;

        double erodedZ =
                distortedZ + largeErosionZ + smallErosionZ;

        // The eroded coordinates decide where each basin sits.
        double basinNoise =
                -valueNoise(
                        erodedX,
                        erodedZ,
                        settings.basinScale(),
                        1_000L
                );

        // Convert broad noise into a smooth interior mask.
        double basinInfluence =
                smoothStep(
                        settings.basinEdge(),
                        settings.basinFloor(),
                        basinNoise
                );

        // Smoothstep alone eases into the bowl well, but leaves it domed.
        // Pushing the eased influence through a power curve rounds the
        // lowest part into a softer, wider floor before the basin rises.
        double shapedInfluence =
                flattenBasinFloor(
                        basinInfluence
                );

        // Carve the deepest part of each basin using its widened eased influence.
        double basinDepth =
                -settings.maximumDepth() * shapedInfluence;

        // Floor variation follows the shaped interior influence so the
        // added low-frequency detail fades near rising basin edges.
        double floorVariation =
                valueNoise(
                        erodedX,
                        erodedZ,
                        settings.floorScale(),
                        2_000L
                ) * settings.floorAmplitude();

        // Only the inner part of the shaped mask gets floor detail: below 0.45 there is none and
        // above 0.90 there is all of it. For example, shapedInfluence 0.681 gives a progress of
        // about 0.513 and a weight of about 0.520.
        double floorInfluence =
                smoothStep(
                        0.45,
                        0.90,
                        shapedInfluence
                );

        // Outside a basin shapedInfluence is 0, so both terms are 0 and the block keeps its
        // surrounding height; at a full floor the result is -maximumDepth plus the whole
        // floorVariation.
        return basinDepth + floorVariation * floorInfluence;
    }

    public BarrenWorldgenConfig.DryBasinSettings settings() {
        return settings;
    }

    /**
     * Eases the mask with 3t² − 2t³ and then applies 1 − (1 − s)^1.65, which lifts mid values
     * toward 1 while keeping 0 at 0 and 1 at 1. For example, influence 0.5 gives s 0.5 and then
     * about 0.681, so the basin reaches most of its depth before its centre.
     */
    private static double flattenBasinFloor(
            double influence
    ) {
        double smoothInfluence =
                influence * influence *
                        (
                                3.0 -
                                        2.0 * influence
                        );

        return 1.0 -
                Math.pow(
                        1.0 - smoothInfluence,
                        1.65
                );
    }

    /**
     * Same bilinear value noise as in the rest of the field: the point is scaled into lattice
     * cells and the four corners are blended with quintic weights, giving a result in [-1, 1).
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

        // Flooring keeps negative coordinates in the lower cell, so the local offsets computed
        // next stay in [0, 1).
        int cellX =
                floorToInt(scaledX);

        int cellZ =
                floorToInt(scaledZ);

        double localX =
                scaledX - cellX;

        double localZ =
                scaledZ - cellZ;

        double smoothX =
                smootherStep(localX);

        double smoothZ =
                smootherStep(localZ);

        // Each corner value depends only on its cell, the salt and the seed, so two samples that
        // share a cell edge read the same corner values and the noise stays continuous.
        double bottomLeft =
                randomValue(cellX,cellZ,salt);
        double bottomRight =
                randomValue(cellX + 1,cellZ,salt);

        double topLeft =
                randomValue(cellX,cellZ + 1,salt);
        double topRight =
                randomValue(cellX + 1,cellZ + 1,salt);

        double bottom =
                lerp(bottomLeft,bottomRight,smoothX);

        double top =
                lerp(topLeft,topRight,smoothX);

        return lerp(bottom,top,smoothZ);
    }

    /**
     * Hashes seed, cell and salt into a long and maps it into [-1, 1).
     */
    private double randomValue(
            int cellX,
            int cellZ,
            long salt
    ) {
        long value = worldSeed;
        // The int cell indices are widened to long before the multiply, so the product wraps in 64
        // bits rather than overflowing int.
        value ^= cellX * 341873128712L;
        value ^= cellZ * 132897987541L;
        value ^= salt * 42317861L;
        value = mix(value);

        // The low 53 bits divided by 2^53 give an exact double in [0, 1), which is then stretched
        // to [-1, 1).
        double normalized = (value
                & 0x1FFFFFFFFFFFFFL)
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

    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        // Equal edges would make the division below zero by zero, so this case becomes a hard
        // step: 0 below the edge and 1 at or above it.
        if (minimum == maximum) {
            return value < minimum ? 0.0 : 1.0;
        }

        // Clamping makes values past either edge give exactly 0 or 1; for example, 0.25 of the way
        // between the edges gives 0.15625.
        double progress = clamp((value - minimum) / (maximum - minimum),0.0,1.0);
        return progress
                * progress
                * (
                3.0
                        - 2.0 * progress
        );
    }

    /**
     * Quintic ease whose slope and curvature are zero at both ends, which hides the lattice cell
     * borders in the noise.
     */
    private static double smootherStep(
            double value
    ) {
        double clamped = clamp(value,0.0,1.0);
        return clamped
                * clamped
                * clamped
                * (
                clamped
                        * (
                        clamped * 6.0 - 15.0
                )
                        + 10.0
        );
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(minimum,Math.min(maximum,value));
    }

    /**
     * Xor-shift and multiply rounds that scatter the input bits, so neighbouring cells and salts
     * hash to unrelated values.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;

        return value;
    }
}

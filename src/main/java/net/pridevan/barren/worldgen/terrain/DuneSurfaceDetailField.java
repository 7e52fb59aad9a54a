/*
 * Produces a small signed height offset per column as the sum of three value-noise layers, each
 * scaled by its amplitude. Two warp noises first displace the coordinates. The broad layer samples
 * the warped point, the medium layer samples a fixed rotation of it, and the fine layer samples a
 * different rotation of the unwarped point. Each layer uses the same seeded lattice hash with its
 * own salt, so the output depends only on seed, settings and coordinates.
 */
package net.pridevan.barren.worldgen.terrain;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Small-scale roughness added to the long dune forms.
 *
 * <p>The coordinate-domain rotation breaks the otherwise obvious
 * world-axis grid correlation characteristic of locally seeded lattice noises.
 * The layers avoid periodic harmonic ripples, keeping rough ground distinct
 * from the cleaner dune forms.</p>
 */
public final class DuneSurfaceDetailField {
    private final long worldSeed;
    private final BarrenWorldgenConfig.DuneSurfaceDetailSettings settings;

    /**
     * Uses the default dune-field surface-detail settings.
     */
    public DuneSurfaceDetailField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes().duneFields().surfaceDetail());
    }

    public DuneSurfaceDetailField(
            long worldSeed,
            BarrenWorldgenConfig.DuneSurfaceDetailSettings settings
    ) {
        if (settings == null) {
            throw new IllegalArgumentException("Dune surface-detail settings must not be null.");
        }

        this.worldSeed = worldSeed;
        this.settings = settings;
    }

    public double sampleHeight(int x, int z) {
        // Tiny domain distortion prevents the detail lattice from being
        // obviously aligned with the coordinate grid.
        double warpX = valueNoise(x, z, settings.warpScale(), 4000L)
                * settings.warpStrength();
        double warpZ = valueNoise(x, z, settings.warpScale(), 4100L)
                * settings.warpStrength();

        // Each warp lies within plus or minus warpStrength, because the noise stays within -1 to
        // 1.
        double warpedX = x + warpX;
        double warpedZ = z + warpZ;

        double broadDetail = valueNoise(warpedX, warpedZ, settings.broadScale(), 1000L)
                * settings.broadAmplitude();

        // A fixed rotation of the warped point keeps this layer's lattice out of line with the
        // broad layer's.
        double mediumX = warpedX * 0.819152 - warpedZ * 0.573576;
        double mediumZ = warpedX * 0.573576 + warpedZ * 0.819152;
        double mediumDetail = valueNoise(mediumX, mediumZ, settings.mediumScale(), 2000L)
                * settings.mediumAmplitude();

        // Rotates the unwarped coordinates by a different fixed rotation, so this layer ignores
        // the warp.
        double fineX = x * 0.939693 + z * 0.342020;
        double fineZ = -x * 0.342020 + z * 0.939693;
        double fineDetail = valueNoise(fineX, fineZ, settings.fineScale(), 3000L)
                * settings.fineAmplitude();

        // Magnitude stays within the sum of the three amplitudes, since each noise lies within -1
        // to 1.
        return broadDetail + mediumDetail + fineDetail;
    }

    public BarrenWorldgenConfig.DuneSurfaceDetailSettings settings() {
        return settings;
    }

    /**
     * Divides by scale to find the lattice cell, then blends hashed corner values with eased
     * weights. Scale 50 and x 125 give cell 2 at local 0.5, an even mix of the two x corners. The
     * result is a weighted average of corners, so it stays within -1 to 1.
     */
    private double valueNoise(double x, double z, double scale, long salt) {
        double scaledX = x / scale;
        double scaledZ = z / scale;

        int cellX = floorToInt(scaledX);
        int cellZ = floorToInt(scaledZ);

        double localX = scaledX - cellX;
        double localZ = scaledZ - cellZ;

        double smoothX = smootherStep(localX);
        double smoothZ = smootherStep(localZ);

        double bottomLeft = randomValue(cellX, cellZ, salt);
        double bottomRight = randomValue(cellX + 1, cellZ, salt);
        double topLeft = randomValue(cellX, cellZ + 1, salt);
        double topRight = randomValue(cellX + 1, cellZ + 1, salt);

        double bottom = lerp(bottomLeft, bottomRight, smoothX);
        double top = lerp(topLeft, topRight, smoothX);

        return lerp(bottom, top, smoothZ);
    }

    /**
     * Hashes seed, cell and salt into one long. The low 53 bits divided by 2^53 give a value in
     * [0,1), which is rescaled to [-1,1). Adjacent cells share corner values, so they join without
     * seams.
     */
    private double randomValue(int x, int z, long salt) {
        long value = worldSeed;
        value ^= (long) x * 341873128712L;
        value ^= (long) z * 132897987541L;
        value ^= salt * 42317861L;

        value = mix(value);

        double normalized = (value & ((1L << 53) - 1)) / (double) (1L << 53);
        return normalized * 2.0 - 1.0;
    }

    private static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Quintic ease 6t⁵ - 15t⁴ + 10t³, which has zero first and second derivatives at 0 and 1 and
     * keeps the surface smooth across cell edges.
     */
    private static double smootherStep(double value) {
        double clamped = clamp(value, 0.0, 1.0);
        return clamped * clamped * clamped
                * (clamped * (clamped * 6.0 - 15.0) + 10.0);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Spreads the combined input across all bits before only the low 53 are used.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return value;
    }
}

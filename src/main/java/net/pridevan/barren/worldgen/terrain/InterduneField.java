/*
 * Computes a small height offset for the ground between ridges as the sum of three parts. Broad
 * variation comes from two stretched noises, swales only lower the ground, and a wave runs across
 * the dune direction with a noise-shifted phase. Stretched noise rotates coordinates into across
 * and along axes so features elongate along the dunes. All parts share one seeded lattice value
 * noise, told apart by salt, and the direction's cosine and sine are computed once at
 * construction.
 */
package net.pridevan.barren.worldgen.terrain;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Adds smooth low-amplitude variation between and around dune ridges.
 *
 * <p>The height combines broad directional variation, finite swales and a
 * noise-warped ripple across the dune direction.</p>
 *
 * <p>Several components use directional across/along noise, creating
 * elongated swales and local drift pockets aligned with the dunes.</p>
 */
public final class InterduneField {
    private final long worldSeed;
    private final BarrenWorldgenConfig.InterduneSettings settings;
    private final double cosDirection;
    private final double sinDirection;

    public InterduneField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes().duneFields());
    }

    public InterduneField(long worldSeed, BarrenWorldgenConfig.DuneSettings duneSettings) {
        if (duneSettings == null) {
            throw new IllegalArgumentException("Dune settings must not be null.");
        }

        if (duneSettings.interdune() == null) {
            throw new IllegalArgumentException("Interdune settings must not be null.");
        }

        this.worldSeed = worldSeed;
        // Keeps only the interdune sub-settings and the direction; the rest of the dune settings
        // is not used here.
        this.settings = duneSettings.interdune();

        double directionRadians = Math.toRadians(duneSettings.directionDegrees());
        this.cosDirection = Math.cos(directionRadians);
        this.sinDirection = Math.sin(directionRadians);
    }

    public double sampleHeight(int x, int z) {
        double broadVariation = sampleBroadVariation(x, z);
        double swaleVariation = sampleSwaleVariation(x, z);
        double rippleVariation = sampleRippleVariation(x, z);

        return broadVariation + swaleVariation + rippleVariation;
    }

    /**
     * Broad and rough layers each use their own across and along scales and are added with their
     * amplitudes.
     */
    private double sampleBroadVariation(int x, int z) {
        double broadNoise = directionalNoise(
                x,
                z,
                settings.broadAcrossScale(),
                settings.broadAlongScale(),
                1000L
        );

        double roughNoise = directionalNoise(
                x,
                z,
                settings.roughAcrossScale(),
                settings.roughAlongScale(),
                1100L
        );

        return broadNoise * settings.broadAmplitude()
                + roughNoise * settings.roughAmplitude();
    }

    private double sampleSwaleVariation(int x, int z) {
        // Warp the sampling coordinates of the primary swale noise so the
        // directional patches do not read as continuous bands.
        double warpX = valueNoise(x, z, settings.edgeWarpScale(), 2050L)
                * settings.edgeWarpStrength();
        double warpZ = valueNoise(x, z, settings.edgeWarpScale(), 2060L)
                * settings.edgeWarpStrength();

        // Only the primary swale noise sees the warp; the edge noise below samples the raw
        // coordinates.
        double warpedX = x + warpX;
        double warpedZ = z + warpZ;

        double primaryNoise = directionalNoise(
                warpedX,
                warpedZ,
                settings.swaleAcrossScale(),
                settings.swaleAlongScale(),
                2000L
        );

        double edgeNoise = directionalNoise(
                x,
                z,
                settings.edgeNoiseAcrossScale(),
                settings.edgeNoiseAlongScale(),
                2100L
        );

        // Edge noise shifts the primary noise by edgeNoiseStrength before thresholding, roughening
        // swale outlines.
        double combinedNoise = primaryNoise
                + edgeNoise * settings.edgeNoiseStrength();

        // Negated so swales form where the noise is low. Combined noise above -0.08 gives no
        // swale, -0.39 gives half depth, and -0.7 or below gives full depth.
        double swaleMask = smoothStep(0.08, 0.7, -combinedNoise);

        // For a non-negative depth the result lies between -swaleDepth and 0.
        return -swaleMask * settings.swaleDepth();
    }

    private double sampleRippleVariation(int x, int z) {
        double acrossDunes = x * cosDirection + z * sinDirection;

        // A phase shift of up to 1.7 radians either way, from noise with cell size 170, bends the
        // ripple crests. The sine repeats every rippleScale units across the dunes.
        double phaseWarp = valueNoise(x, z, 170.0, 3000L) * 1.7;
        double ripple = Math.sin(
                (acrossDunes / settings.rippleScale()) * Math.PI * 2.0 + phaseWarp
        );

        return ripple * settings.rippleAmplitude();
    }

    /**
     * Stretches noise along the dunes by rescaling along by acrossScale/alongScale and then
     * dividing by acrossScale inside the noise, so the along cell size is alongScale. With across
     * 40 and along 200, an along position of 400 becomes 80, which is 2 cells, the same as
     * 400/200.
     */
    private double directionalNoise(
            double x,
            double z,
            double acrossScale,
            double alongScale,
            long salt
    ) {
        double acrossDunes = x * cosDirection + z * sinDirection;
        double alongDunes = -x * sinDirection + z * cosDirection;

        double adjustedAlong = alongDunes * acrossScale / alongScale;

        return valueNoise(acrossDunes, adjustedAlong, acrossScale, salt);
    }

    /**
     * Hashed corner values blended with eased weights; the result stays within -1 to 1.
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
     * The low 53 bits of the mixed hash give [0,1), rescaled to [-1,1).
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

    public BarrenWorldgenConfig.InterduneSettings settings() {
        return settings;
    }

    private static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Quintic ease with flat ends, keeping the noise smooth across cell boundaries.
     */
    private static double smootherStep(double value) {
        double clamped = clamp(value, 0.0, 1.0);
        return clamped * clamped * clamped
                * (clamped * (clamped * 6.0 - 15.0) + 10.0);
    }

    /**
     * Equal bounds give a hard step; otherwise a cubic ease of the input normalized and clamped to
     * 0 to 1.
     */
    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        if (minimum == maximum) {
            return value < minimum ? 0.0 : 1.0;
        }

        double normalized = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);
        return normalized * normalized * (3.0 - 2.0 * normalized);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return value;
    }
}

/*
 * Models layered canyon rock per column and reshapes the wall profile into ledges aligned with it.
 * columnAt derives two marker band heights that tilt across the map, plus two noise-chosen lens
 * flags, from block coordinates and a base height. wallFace takes that column with the wall
 * distance and the surface and floor heights, and returns a 0..1 profile fraction with two
 * near-flat steps. StrataColumn.rockAt maps a block height to a terracotta state. The world seed
 * stored at construction salts all noise.
 */
package net.pridevan.barren.worldgen.ravine;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wall geology for a whole ravine system. Band heights drift smoothly across
 * neighbouring columns, so adjacent columns share the same bands.
 */
public final class CanyonRavineStrataField {
    private static final double UPPER_LEDGE_WIDTH_BLOCKS = 1.4;
    private static final double LOWER_LEDGE_WIDTH_BLOCKS = 1.4;
    private static final double WALL_START = -18.0;
    private static final double WALL_END = 2.0;
    private static final double UPPER_LEDGE_CENTER = 0.29;
    private static final double LOWER_LEDGE_CENTER = 0.70;

    private final long worldSeed;

    public CanyonRavineStrataField(long worldSeed) {
        this.worldSeed = worldSeed;
    }

    public StrataColumn columnAt(int x, int z, double desertBaseHeight) {
        // Uses only the low 16 bits of the seed; 0xffff times the factor is about 6.28, so the
        // phase offset covers roughly one sine cycle.
        double seedPhase = (worldSeed & 0xffffL) * 9.587379924285257e-05;
        // Both bands share this dip of at most ±9 blocks, so upperY − lowerY is always 21.
        double regionalDip =
                (6.0 * sharpWave((x * 0.021) - (z * 0.0105) + seedPhase)) +
                        (2.5 * sharpWave((x * 0.017) + (z * 0.034) + (seedPhase * 1.7))) +
                        (0.5 * noise(0x4fae901c72b3d586L, x, z, 32.0));
        double upperY = desertBaseHeight - 16.0 + regionalDip;
        double lowerY = desertBaseHeight - 37.0 + regionalDip;
        double pale = noise(0x8e61b4d0f32a975cL, x, z, 87.0);
        double yellow = noise(0x6c2f8a45d7b901e3L, x, z, 65.0);
        // The pale lens appears where its noise exceeds 0.30; the yellow lens appears where its
        // noise exceeds −0.06, which makes yellow the more common of the two.
        return new StrataColumn(upperY, lowerY, pale > 0.30, yellow > -0.06);
    }

    public double wallFace(
            StrataColumn strata,
            double signedDistance,
            double originalSurface,
            double floorSurface,
            double alongDistance
    ) {
        // 0 at signedDistance ≤ −18 and 1 at ≥ 2; this smooth profile is also the result for
        // shallow drops and early course.
        double originalFace = smootherStep(WALL_START, WALL_END, signedDistance);
        double drop = originalSurface - floorSurface;
        // Layered ledges apply only to drops of at least 32 blocks beyond the
        // early course of the canyon.
        if (drop < 32.0 || alongDistance <= 180.0) {
            return originalFace;
        }

        double width = WALL_END - WALL_START;
        // u maps signedDistance −18..2 onto 0..1 across the 20-block wall.
        double u = clamp((signedDistance - WALL_START) / width);
        // Half-width in u: 1.4 / 40 = 0.035, so the upper ledge spans u 0.255..0.325 and the lower
        // spans 0.665..0.735, each 1.4 blocks of wall distance.
        double upperWidth = UPPER_LEDGE_WIDTH_BLOCKS / (2.0 * width);
        double lowerWidth = LOWER_LEDGE_WIDTH_BLOCKS / (2.0 * width);
        double upperStart = UPPER_LEDGE_CENTER - upperWidth;
        double upperEnd = UPPER_LEDGE_CENTER + upperWidth;
        double lowerStart = LOWER_LEDGE_CENTER - lowerWidth;
        double lowerEnd = LOWER_LEDGE_CENTER + lowerWidth;

        // Band depth below the original surface as a fraction of 0.88·drop. For example, surface
        // 100, upperY 80 and drop 50 give 20 / 44 ≈ 0.45.
        double upperPosition = clamp((originalSurface - strata.upperY()) / (drop * 0.88), 0.12, 0.52);
        double lowerPosition = clamp((originalSurface - strata.lowerY()) / (drop * 0.88), 0.48, 0.93);
        // Keeps the lower ledge at least 0.14 past the upper one. Upper is capped at 0.52, so this
        // never exceeds the 0.93 cap, and each segment below keeps the profile non-decreasing.
        lowerPosition = Math.min(0.93, Math.max(lowerPosition, upperPosition + 0.14));
        double layeredFace;
        // Piecewise profile: a rise to upperPosition, a near-flat ledge climbing only 0.018, a
        // rise to lowerPosition, another ledge, then a rise to 1 at u = 1. Adjacent branches meet
        // at equal values.
        if (u < upperStart) {
            layeredFace = upperPosition * smootherStep(0.0, upperStart, u);
        } else if (u < upperEnd) {
            layeredFace = upperPosition + (0.018 * smootherStep(upperStart, upperEnd, u));
        } else if (u < lowerStart) {
            layeredFace = upperPosition + 0.018 +
                    ((lowerPosition - upperPosition - 0.018) * smootherStep(upperEnd, lowerStart, u));
        } else if (u < lowerEnd) {
            layeredFace = lowerPosition + (0.018 * smootherStep(lowerStart, lowerEnd, u));
        } else {
            layeredFace = lowerPosition + 0.018 +
                    ((1.0 - lowerPosition - 0.018) * smootherStep(lowerEnd, 1.0, u));
        }

        // Alongside the early return at 180, this fades the layered profile in from 180 to 300
        // blocks along.
        double chasmBlend = smootherStep(180.0, 300.0, alongDistance);
        return originalFace + ((layeredFace - originalFace) * chasmBlend);
    }

    public record StrataColumn(
            double upperY,
            double lowerY,
            boolean paleLens,
            boolean yellowLens
    ) {
        public BlockState rockAt(int y) {
            // Orange marker bands are tested first, so they win over the lenses. A 1.1 half-width
            // covers two or three integer heights.
            if (Math.abs(y - upperY) < 1.1 || Math.abs(y - lowerY) < 1.1) {
                return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
            }
            // White lens about 5 blocks above the lower band, only in columns flagged paleLens.
            if (paleLens && Math.abs(y - (lowerY + 5.0)) < 1.05) {
                return Blocks.WHITE_TERRACOTTA.defaultBlockState();
            }
            if (yellowLens && Math.abs(y - (upperY - 7.0)) < 0.9) {
                return Blocks.YELLOW_TERRACOTTA.defaultBlockState();
            }
            // Below the lower band the rock is red, with a brown stripe around 15 blocks beneath
            // it.
            if (y < lowerY - 1.0) {
                return y < lowerY - 13.0 && Math.abs(y - (lowerY - 15.0)) < 0.9
                        ? Blocks.BROWN_TERRACOTTA.defaultBlockState()
                        : Blocks.RED_TERRACOTTA.defaultBlockState();
            }
            // Between the bands, above the upper band and beside the lenses, the rock is plain
            // terracotta.
            return Blocks.TERRACOTTA.defaultBlockState();
        }
    }

    /**
     * Same quintic value noise as the relief field, taking integer coordinates.
     */
    private double noise(long salt, int x, int z, double wavelength) {
        double sampleX = x / wavelength;
        double sampleZ = z / wavelength;
        int cellX = (int) Math.floor(sampleX);
        int cellZ = (int) Math.floor(sampleZ);
        double fractionX = smootherStep(0.0, 1.0, sampleX - cellX);
        double fractionZ = smootherStep(0.0, 1.0, sampleZ - cellZ);
        double lower = lerp(
                random(salt, cellX, cellZ),
                random(salt, cellX + 1, cellZ),
                fractionX
        );
        double upper = lerp(
                random(salt, cellX, cellZ + 1),
                random(salt, cellX + 1, cellZ + 1),
                fractionX
        );
        return lerp(lower, upper, fractionZ);
    }

    private double random(long salt, int x, int z) {
        // The stored world seed is mixed with the per-field salt, so each salt gives an
        // independent field.
        long value = worldSeed ^ salt ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return ((value >>> 11) * (1.0 / (1L << 53))) * 2.0 - 1.0;
    }

    private static double sharpWave(double phase) {
        double value = Math.sin(phase);
        // sign(s)·|s|^1.5 keeps the range [−1, 1] but pulls mid values toward zero; sin 0.5
        // becomes about 0.354.
        return value * Math.sqrt(Math.abs(value));
    }

    private static double smootherStep(double min, double max, double value) {
        double normalized = clamp((value - min) / (max - min));
        return normalized * normalized * normalized *
                ((normalized * ((normalized * 6.0) - 15.0)) + 10.0);
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Clamps to an arbitrary range, unlike the 0..1 overload above.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double lerp(double start, double end, double amount) {
        return start + ((end - start) * amount);
    }
}

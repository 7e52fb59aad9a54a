/*
 * Produces a weight from 0 to 1 for how deeply a position lies inside a Rocky Barrens territory.
 * The world is split into square cells of cellSize, and each cell may hold one rotated ellipse
 * whose presence, centre jitter, size, aspect and angle all come from hashing the seed, the cell
 * and a fixed salt. sampleWeight tests the point against the ellipses of its own cell and its
 * eight neighbours and keeps the strongest, so overlapping territories merge instead of adding up.
 * The weight is 1 deep inside and fades to 0 across boundaryBlendWidth at the edge.
 */
package net.pridevan.barren.worldgen.biome;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class RockyBarrensTerritoryField {

    private final long worldSeed;
    private final BarrenWorldgenConfig.TerritorySettings settings;

    /**
     * Uses the Rocky Barrens territory settings from the default configuration.
     */
    public RockyBarrensTerritoryField(
            long worldSeed
    ) {
        this(
                worldSeed,
                BarrenConfigDefaults.create().biomes().rockyBarrens().territory()
        );
    }

    public RockyBarrensTerritoryField(
            long worldSeed,
            BarrenWorldgenConfig.TerritorySettings settings
    ) {
        if (settings == null) {
            throw new IllegalArgumentException(
                    "Rocky Barrens territory settings cannot be null."
            );
        }

        this.worldSeed = worldSeed;
        this.settings = settings;
    }

    public double sampleWeight(
            int x,
            int z
    ) {
        // floorDiv keeps negative coordinates in the right cell: with a cellSize of 256, x -1 is
        // in cell -1, not cell 0.
        int cellX = Math.floorDiv(x, this.settings.cellSize());
        int cellZ = Math.floorDiv(z, this.settings.cellSize());

        double strongestWeight = 0.0;

        // Only territories anchored in this cell or one of its eight neighbours are considered.
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                double weight = sampleTerritory(
                        cellX + offsetX,
                        cellZ + offsetZ,
                        x,
                        z
                );

                strongestWeight = Math.max(strongestWeight, weight);
            }
        }

        return strongestWeight;
    }

    private double sampleTerritory(
            int cellX,
            int cellZ,
            int worldX,
            int worldZ
    ) {
        // Each draw has its own salt from 7000 to 7500, so existence, jitter, size, aspect and
        // angle are independent of each other yet fixed per cell for a given seed.
        double existence =
                randomValue01(cellX, cellZ, 7_000);

        // A cell holds a territory only when its draw falls below spawnChance; a spawnChance of
        // 0.25 leaves about a quarter of cells occupied.
        if (existence >= this.settings.spawnChance()) {
            return 0.0;
        }

        double centerOffsetX =
                signedRandomValue(cellX, cellZ, 7_100)
                        * this.settings.centerJitter();

        double centerOffsetZ =
                signedRandomValue(cellX, cellZ, 7_200)
                        * this.settings.centerJitter();

        // The centre starts at the middle of the cell and moves by up to centerJitter blocks on
        // each axis.
        double centerX =
                (double) cellX * this.settings.cellSize()
                        + this.settings.cellSize() * 0.5
                        + centerOffsetX;

        double centerZ =
                (double) cellZ * this.settings.cellSize()
                        + this.settings.cellSize() * 0.5
                        + centerOffsetZ;

        double sizeValue =
                randomValue01(cellX, cellZ, 7_300);

        double diameter =
                lerp(
                        this.settings.minimumDiameter(),
                        this.settings.maximumDiameter(),
                        sizeValue
                );

        double radius = diameter * 0.5;

        // The short axis is 65% to just under 90% of the long one, so a territory is never a
        // circle.
        double shortAxisScale =
                lerp(
                        0.65,
                        0.90,
                        randomValue01(cellX, cellZ, 7_400)
                );

        double angle =
                randomValue01(cellX, cellZ, 7_500)
                        * Math.PI
                        * 2.0;

        double deltaX = worldX - centerX;
        double deltaZ = worldZ - centerZ;

        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);

        // Rotates the offset into the ellipse's own frame, where the long axis lies along X.
        double rotatedX =
                deltaX * cosine + deltaZ * sine;

        double rotatedZ =
                -deltaX * sine + deltaZ * cosine;

        // After dividing by each semi-axis, the ellipse edge sits at a normalized distance of 1.
        double normalizedX = rotatedX / radius;
        double normalizedZ =
                rotatedZ / (radius * shortAxisScale);

        double normalizedDistance =
                Math.sqrt(normalizedX * normalizedX
                        + normalizedZ * normalizedZ);

        // Scaling back by radius measures distance in long-axis blocks, so the edge is exactly at
        // radius. With radius 100, a short-axis scale of 0.8 and a rotated offset of (0, 60),
        // distance is 75.
        double distance =
                normalizedDistance * radius;

        if (distance >= radius) {
            return 0.0;
        }

        // A blend width larger than the radius starts the fade at the centre itself.
        double blendStart =
                Math.max(
                        0.0,
                        radius - this.settings.boundaryBlendWidth()
                );

        // Inside blendStart the weight is 1; continuing the example with a blend width of 30,
        // blendStart is 70, and distance 75 gives a smoothStep of 0.074, for a weight of about
        // 0.93.
        return 1.0 - smoothStep(blendStart, radius, distance);
    }

    public BarrenWorldgenConfig.TerritorySettings settings() {
        return this.settings;
    }

    /**
     * Seed, cell and salt are hashed, and the low 53 bits are divided by 2^53 to give a value in
     * [0, 1).
     */
    private double randomValue01(
            int cellX,
            int cellZ,
            long salt
    ) {
        long value = this.worldSeed;

        value ^= (long) cellX * 341_873_128_712L;
        value ^= (long) cellZ * 132_897_987_541L;
        value ^= salt * 42_317_861L;

        value = mix(value);

        return (value & 0x1FFFFFFFFFFFFFL)
                / (double) 0x20000000000000L;
    }

    private double signedRandomValue(
            int cellX,
            int cellZ,
            long salt
    ) {
        return randomValue01(cellX, cellZ, salt) * 2.0 - 1.0;
    }

    private static double lerp(
            double start,
            double end,
            double progress
    ) {
        return start + (end - start) * progress;
    }

    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        // Equal thresholds would divide by zero, so they act as a hard step: 0 below, 1 at or
        // above.
        if (minimum == maximum) {
            return value < minimum ? 0.0 : 1.0;
        }

        double normalized =
                clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);

        return normalized
                * normalized
                * (3.0 - 2.0 * normalized);
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;

        return value;
    }
}

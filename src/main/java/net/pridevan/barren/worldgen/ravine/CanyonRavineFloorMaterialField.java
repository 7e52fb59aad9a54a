/*
 * Picks GRASS, MUD or SAND for a floor column from its block position and a signed wall distance.
 * sample works in layers: a noise-shifted wall distance sets a band near the wall, then two patch
 * tests run (mud before sand), and the remaining floor falls to streak noise. surfaceMaterial and
 * useRavineMaterial call sample again at a fixed distance of 14 for wall distances below -3. All
 * randomness comes from a stateless hash of the world seed, a salt and grid coordinates, so each
 * result depends only on the seed and its inputs.
 */
package net.pridevan.barren.worldgen.ravine;

/**
 * Chooses the floor material of a ravine from the distance to its wall.
 *
 * <p>Close to the wall a noisy band of sand and then grass follows the wall line. Further in, warped
 * elliptical mud and sand patches are scattered on a jittered cell grid, and the remaining floor is
 * split into sand and grass by low frequency streaks.</p>
 */
public final class CanyonRavineFloorMaterialField {
    /**
     * Grid spacing of the patch cells. Mud uses smaller cells and a higher density (0.75 against
     * 0.55), so mud patches sit closer together than sand ones.
     */
    private static final int MUD_CELL_SIZE = 64;
    private static final int SAND_CELL_SIZE = 108;
    private final long worldSeed;

    public CanyonRavineFloorMaterialField(long worldSeed) {
        this.worldSeed = worldSeed;
    }

    public Material sample(int x, int z, double wallDistance) {
        // The two noise terms move the wall line by at most 3 either way. For example,
        // wallDistance 12 with a noise sum of -2.5 gives 9.5, which lands in the grass band.
        double wallBed = wallDistance
                + 2.0 * noise(4879471409430046998L, x, z, 24.0)
                + 1.0 * noise(-2496629061075385655L, x, z, 8.0);
        if (wallBed < -3.0) return Material.SAND;
        if (wallBed < 10.0) return Material.GRASS;

        // Mud is tested first, so where a mud patch and a sand patch overlap, mud wins.
        if (patch(x, z, MUD_CELL_SIZE, 0.75, 9.0, 18.0, -5463211760375464191L)) {
            return Material.MUD;
        }
        if (patch(x, z, SAND_CELL_SIZE, 0.55, 10.0, 16.0, -9212217229592118959L)) {
            return Material.SAND;
        }

        // The weights sum to 1, so sweep stays in [-1, 1], and only values above 0.52 give sand.
        double sweep = 0.67 * noise(-4094413494529333951L, x, z, 52.0)
                + 0.33 * noise(2275272969075480615L, x, z, 14.0);
        return sweep > 0.52 ? Material.SAND : Material.GRASS;
    }


    public Material surfaceMaterial(int x, int z, double wallDistance) {
        // Below -3, sample runs at distance 14, where wallBed is 14 ± 3 and never under 10. That
        // skips the wall band and returns the interior pattern, with MUD folded to SAND.
        if (wallDistance >= -3.0) {
            return sample(x, z, wallDistance);
        }
        return sample(x, z, 14.0) == Material.GRASS ? Material.GRASS : Material.SAND;
    }

    public boolean useRavineMaterial(int x, int z, double wallDistance, double alongDistance,
            double entryBlend) {
        // Below -3, only positions whose interior pattern at distance 14 is grass can use the
        // ravine material.
        if (entryBlend <= 0.0 || wallDistance <= -90.0) return false;
        if (wallDistance < -3.0 && sample(x, z, 14.0) != Material.GRASS) return false;

        // Worked example: wallDistance -41 is halfway through the range, so ramp = 0.5, ramp4 =
        // 0.0625 and softRamp = 0.85 × 0.0625 + 0.15 × 0.5 ≈ 0.128. At 8 or above, softRamp is 1.
        double ramp = smoothStep(-90.0, 8.0, wallDistance);
        double ramp4 = ramp * ramp * ramp * ramp;
        double softRamp = 0.85 * ramp4 + 0.15 * ramp;
        // entryBlend at or below 0.25 gives 0, and at or above 0.9 gives 1.
        double opening = smoothStep(0.25, 0.9, entryBlend);
        double blend = softRamp * opening;

        // A full blend always uses the ravine material; below that the edge is decided by noise.
        if (blend >= 1.0) return true;

        // The three terms span [0, 0.45], [0, 0.25] and [0, 0.3), so edgeField lies in [0, 1). A
        // larger blend therefore passes at more positions, which gives a speckled edge.
        double edgeField = 0.45 * (noise(2777417209441942080L, x, z, 53.0) + 1.0) * 0.5
                + 0.25 * (noise(-8921179653279381826L, x, z, 18.0) + 1.0) * 0.5;
        edgeField += 0.30 * random(-9098902719112755696L, x, z);
        return blend > edgeField;
    }

    private boolean patch(int x, int z, int cellSize, double density, double minRadius,
            double maxRadius, long salt) {
        // Warping the sample point by up to 12 blocks per axis bends the ellipse outlines into
        // irregular blobs.
        double warpedX = x + 9.0 * noise(salt ^ 0xa851fd271b7e3904L, x, z, 23.0)
                + 3.0 * noise(salt ^ 0x33e5a711d4f86b90L, x, z, 8.0);
        double warpedZ = z + 9.0 * noise(salt ^ 0x71f7ab16e5c93d42L, x, z, 23.0)
                + 3.0 * noise(salt ^ 0x5bf126d918a0e44cL, x, z, 8.0);
        int centerCellX = (int) Math.floor(warpedX / cellSize);
        int centerCellZ = (int) Math.floor(warpedZ / cellSize);
        // Each ellipse centre lies inside its own cell. Its largest semi-axis is radius / aspect,
        // at most 18 / 0.7 ≈ 25.7, which is below both cell sizes. So only the 3×3 block of cells
        // around the warped point can cover it.
        for (int cellX = centerCellX - 1; cellX <= centerCellX + 1; cellX++) {
            for (int cellZ = centerCellZ - 1; cellZ <= centerCellZ + 1; cellZ++) {
                // A cell holds a patch only when its hash falls below density.
                if (random(salt, cellX, cellZ) >= density) continue;
                double centerX = (cellX + random(salt ^ 0x12c98f4e3a709d65L, cellX, cellZ)) * cellSize;
                double centerZ = (cellZ + random(salt ^ 0xda48b5f9320c67e1L, cellX, cellZ)) * cellSize;
                double radius = minRadius
                        + (maxRadius - minRadius) * random(salt ^ 0xb51ea6c09f2d4378L, cellX, cellZ);
                double angle = random(salt ^ 0x4be8175c93ad62fL, cellX, cellZ) * Math.PI * 2.0;
                double cosine = Math.cos(angle);
                double sine = Math.sin(angle);
                // These two lines rotate the offset into the ellipse frame. The semi-axes are then
                // radius × aspect along localX and radius / aspect along localZ.
                double localX = (warpedX - centerX) * cosine + (warpedZ - centerZ) * sine;
                double localZ = -(warpedX - centerX) * sine + (warpedZ - centerZ) * cosine;
                double aspect = 0.7 + 0.65 * random(salt ^ 0xd97250af34b1c68eL, cellX, cellZ);
                if (localX * localX / (radius * radius * aspect * aspect)
                        + localZ * localZ * aspect * aspect / (radius * radius) < 1.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is value noise: hashed corner values in [-1, 1) on a lattice with a spacing of scale
     * blocks are blended bilinearly with smoothed weights. The result stays in [-1, 1].
     */
    private double noise(long salt, int x, int z, double scale) {
        double xc = x / scale;
        double zc = z / scale;
        int x0 = (int) Math.floor(xc);
        int z0 = (int) Math.floor(zc);
        double xt = smooth(xc - x0);
        double zt = smooth(zc - z0);
        double top = lerp(signed(salt, x0, z0), signed(salt, x0 + 1, z0), xt);
        double bottom = lerp(signed(salt, x0, z0 + 1), signed(salt, x0 + 1, z0 + 1), xt);
        return lerp(top, bottom, zt);
    }

    private double signed(long salt, int x, int z) {
        return random(salt, x, z) * 2.0 - 1.0;
    }

    /**
     * The hash mixes seed, salt and coordinates with xor-shifts and multiplies. The top 53 bits,
     * scaled by 2^-53, give a value in [0, 1).
     */
    private double random(long salt, int x, int z) {
        long value = worldSeed ^ salt ^ (x * 341873128712L) ^ (z * 132897987541L);
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }

    /**
     * This clamps the input position to [0, 1] and then applies the cubic ease, so values outside
     * the range give exactly 0 or 1.
     */
    private static double smoothStep(double minimum, double maximum, double value) {
        double position = Math.max(0.0, Math.min(1.0,
                (value - minimum) / (maximum - minimum)));
        return smooth(position);
    }

    private static double smooth(double value) {
        return value * value * (3.0 - 2.0 * value);
    }

    private static double lerp(double start, double end, double amount) {
        return start + (end - start) * amount;
    }

    public enum Material { GRASS, MUD, SAND }
}

/*
 * Decides, only from the owner seed and the coordinates, whether a grass patch covers a position
 * and which kind. A halo-dependent mask first thins the candidates. The position is then tested
 * against a sparse field of large jittered patches, and after that against a denser field of small
 * ones, each in its own salted random stream. The first match wins, so large patches (kind 2) take
 * priority over small ones (kind 3) where they overlap. No state is kept between calls.
 */
package net.pridevan.barren.worldgen.canyon;

/**
 * Generates sparse grass patches from coordinates and parent seed alone.
 *
 * <p>The field uses independent deterministic cell candidates rather than
 * stratified one-patch cells. Many grid locations remain empty, an occasional
 * larger cluster can form through overlapping patches, and the smooth erosion
 * boundary prevents every patch from sharing an identical radius.
 */
public final class CanyonGrassPatchField {
    /**
     * Samples one vegetation patch.
     *
     * @return 0 for no patch, otherwise the patch kind (2 or 3)
     */
    public int sample(
            CanyonOwnerPlanner.CanyonOwner owner,
            double x,
            double z,
            double haloInfluence,
            boolean interior,
            double passageEdgeDistance,
            double massInfluence
    ) {
        // A zero or negative halo influence never produces grass.
        if (haloInfluence <= 0.0) {
            return 0;
        }

        long seed = owner.seed();
        // Both masks lie in [0, 1), so the combined mask does too, and a position passes only when
        // the combined mask does not exceed haloInfluence. For example, broad 0.5 and fine 0.2
        // give 0.38, which passes with a halo of 0.4 but not with 0.3.
        double broadMask =
                (noise(x, z, 90.0, seed, 90L) + 1.0) * 0.5;
        double fineMask = random((int) x, (int) z, seed, 92L);
        double combinedMask = broadMask * 0.6 + fineMask * 0.4;
        if (combinedMask > haloInfluence) {
            return 0;
        }
        // Large patches use a 90-block grid, 62% candidate cells, radii from 43 to 66 and erosion
        // of strength 7. Small patches use a 29-block grid, 28% candidates, radii from 12 to 20
        // and erosion of strength 2.5.
        if (inPatch(
                x, z, seed, 90.0, 0.62, 43.0, 66.0, 19.0, 7.0, 200L
        )) {
            return 2;
        }
        if (inPatch(
                x, z, seed, 29.0, 0.28, 12.0, 20.0, 7.0, 2.5, 300L
        )) {
            return 3;
        }
        return 0;
    }

    private static boolean inPatch(
            double x,
            double z,
            long seed,
            double spacing,
            double candidateChance,
            double minimumRadius,
            double maximumRadius,
            double erosionScale,
            double erosionStrength,
            long salt
    ) {
        int baseX = (int) Math.floor(x / spacing);
        int baseZ = (int) Math.floor(z / spacing);
        // Erosion depends only on the position, so it is computed once and shared by every
        // candidate. Since both noise terms are in [-1, 1], it shifts outlines by at most ±1.35 ×
        // erosionStrength.
        double erosion =
                noise(x, z, erosionScale, seed, salt + 10L)
                        * erosionStrength
                        + noise(
                        x,
                        z,
                        erosionScale * 0.38,
                        seed,
                        salt + 11L
                )
                        * erosionStrength
                        * 0.35;
        // Scans the position's own cell and the two neighbours on each side, returning on the
        // first candidate patch that contains the position.
        for (int zOffset = -2; zOffset <= 2; zOffset++) {
            for (int xOffset = -2; xOffset <= 2; xOffset++) {
                int cellX = baseX + xOffset;
                int cellZ = baseZ + zOffset;
                // Salts from +0 to +6 give each cell independent values for the candidate test,
                // the center offsets, the radius, the rotation, the stretch and the shape phase.
                if (random(cellX, cellZ, seed, salt)
                        >= candidateChance) {
                    continue;
                }
                // The center is jittered by up to ±0.375 spacing from the cell middle, so it
                // always stays inside its own cell.
                double patchX = (cellX + 0.5) * spacing
                        + (random(cellX, cellZ, seed, salt + 1L) - 0.5)
                        * spacing
                        * 0.75;
                double patchZ = (cellZ + 0.5) * spacing
                        + (random(cellX, cellZ, seed, salt + 2L) - 0.5)
                        * spacing
                        * 0.75;
                double radius = minimumRadius + random(
                        cellX,
                        cellZ,
                        seed,
                        salt + 3L
                ) * (maximumRadius - minimumRadius);
                double deltaX = x - patchX;
                double deltaZ = z - patchZ;
                // A cheap squared-distance rejection that skips the trigonometry for far
                // candidates. The factor 2.02 covers the largest outline factor of 1.45 under the
                // strongest stretch of 0.72 (1.45 / 0.72 ≈ 2.01).
                double maximumDistance =
                        radius * 2.02 + erosionStrength * 1.35;
                if (deltaX * deltaX + deltaZ * deltaZ
                        > maximumDistance * maximumDistance) {
                    continue;
                }
                double rotation = random(cellX, cellZ, seed, salt + 4L)
                        * Math.PI
                        * 2.0;
                // The stretch lies in [0.72, 1.28). Dividing one rotated axis by it and
                // multiplying the other turns circles into rotated ellipses.
                double stretch = 0.72 + random(
                        cellX,
                        cellZ,
                        seed,
                        salt + 5L
                ) * 0.56;
                double cosine = Math.cos(rotation);
                double sine = Math.sin(rotation);
                double localX =
                        (deltaX * cosine + deltaZ * sine) / stretch;
                double localZ =
                        (-deltaX * sine + deltaZ * cosine) * stretch;
                double angle = Math.atan2(localZ, localX);
                double shapePhase = random(
                        cellX,
                        cellZ,
                        seed,
                        salt + 6L
                ) * Math.PI * 2.0;
                // Harmonics with 3, 5 and 8 lobes keep the radius factor within [0.55, 1.45], and
                // a per-cell phase makes each patch shape different.
                double outline =
                        1.0
                                + 0.24 * Math.sin(3.0 * angle + shapePhase)
                                + 0.13 * Math.sin(
                                5.0 * angle - shapePhase * 1.7
                        )
                                + 0.08 * Math.sin(
                                8.0 * angle + shapePhase * 0.7
                        );
                double local = Math.hypot(localX, localZ);
                // Erosion is added in absolute blocks after the outline scaling, so neighbouring
                // patches get matching ragged edges.
                if (local < radius * outline + erosion) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lattice value noise as in the geometry field, but with a quintic smootherStep fade and
     * an output mapped from [0, 1) to [-1, 1).
     */
    private static double noise(
            double x,
            double z,
            double scale,
            long seed,
            long salt
    ) {
        double scaledX = x / scale;
        double scaledZ = z / scale;
        int cellX = (int) Math.floor(scaledX);
        int cellZ = (int) Math.floor(scaledZ);
        double deltaX = smootherStep(scaledX - cellX);
        double deltaZ = smootherStep(scaledZ - cellZ);
        double lower = lerp(
                random(cellX, cellZ, seed, salt),
                random(cellX + 1, cellZ, seed, salt),
                deltaX
        );
        double upper = lerp(
                random(cellX, cellZ + 1, seed, salt),
                random(cellX + 1, cellZ + 1, seed, salt),
                deltaX
        );
        return lerp(lower, upper, deltaZ) * 2.0 - 1.0;
    }

    private static double random(
            int x,
            int z,
            long seed,
            long salt
    ) {
        // The salt is multiplied into the hash so that different salts draw separate streams for
        // the same cell. The result is in [0, 1).
        long value = seed
                ^ ((long) x) * 341873128712L
                ^ ((long) z) * 132897987541L
                ^ salt * 42317861L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }

    private static double smootherStep(double value) {
        double clamped = Math.max(0.0, Math.min(1.0, value));
        return clamped * clamped * clamped
                * (clamped * (clamped * 6.0 - 15.0)
                + 10.0);
    }

    private static double lerp(
            double start,
            double end,
            double progress
    ) {
        return start + (end - start) * progress;
    }
}

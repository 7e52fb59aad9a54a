/*
 * Works out the terrain surface height and boundary distances of a canyon at one horizontal
 * position. It takes the layout distances from its own CanyonLayoutField and shifts them with
 * layered value noise, but only in a band around the rock boundary. It then builds a noise-varied
 * summit height and runs the shifted wall distance through a stepped wall profile with two ledges.
 * It adds the result to the floor height the caller passes in. The per-instance state is the fixed
 * base summit height and the layout sampler, whose segment cache is kept per thread.
 */
package net.pridevan.barren.worldgen.canyon;

import java.util.Objects;

import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Continuous signed-distance geometry for all canyon components.
 *
 * <p>The sampled heights are ordinary terrain heights. The owning corridor
 * rises from a 0-to-3-block toe at its opening to the deterministic
 * mixed-height summit of the larger canyon body.
 */
public final class CanyonGeometryField {
    /**
     * Baseline summit height in blocks above the floor. summitHeight adds a soft-clipped offset
     * that stays strictly between -14 and +49, so the default of 59 gives summits between 45 and
     * 108 blocks above the floor.
     */
    private final double baseSummitAboveFloor;

    private static final double BROAD_SUMMIT_SCALE = 310.0;
    private static final double BROAD_SUMMIT_AMPLITUDE = 47.0;
    private static final double SECONDARY_SUMMIT_SCALE = 170.0;
    private static final double SECONDARY_SUMMIT_AMPLITUDE = 28.0;
    private static final double SUMMIT_WARP_SCALE = 390.0;
    private static final double SUMMIT_WARP_STRENGTH = 48.0;

    private static final double EDGE_DETAIL_SCALE = 12.0;
    private static final double EDGE_DETAIL_STRENGTH = 2.8;
    private static final double EDGE_FINE_SCALE = 5.5;
    private static final double EDGE_FINE_STRENGTH = 1.4;
    /**
     * Wall distances from -5 to 0 ramp smoothly up to a 3-block toe before the wall profile
     * starts.
     */
    private static final double TOE_START = -5.0;
    private static final double TOE_END = 0.0;
    private static final double TOE_HEIGHT = 3.0;
    /**
     * The ledge bands are the only places where wallProfile rises by just 0.012, and the profile
     * reaches its top value of 1 at WALL_SHOULDER_END.
     */
    private static final double FIRST_LEDGE_START = 11.0;
    private static final double FIRST_LEDGE_END = 13.5;
    private static final double SECOND_LEDGE_START = 24.0;
    private static final double SECOND_LEDGE_END = 27.0;
    private static final double WALL_SHOULDER_END = 53.0;

    /** Creates geometry with the default base summit height. */
    public CanyonGeometryField() {
        this.baseSummitAboveFloor = 59.0;
    }

    /** Creates geometry from the canyon configuration. */
    public CanyonGeometryField(BarrenWorldgenConfig.CanyonSettings settings) {
        this.baseSummitAboveFloor = Objects.requireNonNull(settings).baseSummitHeight();
    }
    /**
     * One sampler is shared by all calls on this instance, and its prepared-plan cache is kept
     * separately for each thread.
     */
    private final CanyonLayoutField layoutField = new CanyonLayoutField();

    /** Returns the plan's distances and terrain heights at one position. */
    public GeometrySample sample(
            CanyonLayoutPlanner.CanyonPlan plan,
            double x,
            double z,
            double floorY
    ) {
        CanyonLayoutField.LayoutSample layout = layoutField.sample(plan, x, z);
        long seed = plan.owner().seed();

        double rawDistance = layout.rockSignedDistance();
        // The edge noise fades in between raw distances -13 and -6 and fades out between 55 and
        // 86. This keeps it near the rock boundary, away from the corridor interior and distant
        // rock. For example, a raw distance of -9.5 is halfway through the fade-in and gives
        // insideMask 0.5.
        double insideMask = smoothStep(-13.0, -6.0, rawDistance);
        double outsideMask = 1.0 - smoothStep(WALL_SHOULDER_END + 2.0, 86.0, rawDistance);
        double rockMask = insideMask * outsideMask;
        // Each noise term lies in [-1, 1], so the amplitudes 6 + 2.7 + 2.8 + 1.4 bound the
        // displacement to ±12.9 blocks before the mask is applied.
        double edgeDisplacement = (
                noise(seed ^ 0x27A72E75C93A4B51L, x, z, 112.0)
                        * 6.0
                        + noise(seed ^ 0x6424A5162EE39B74L, x, z, 37.0)
                        * 2.7
                        + noise(seed ^ 0x38D147E28A59C40BL, x, z, EDGE_DETAIL_SCALE)
                        * EDGE_DETAIL_STRENGTH
                        + noise(seed ^ 0x913C6E52B7A4D80FL, x, z, EDGE_FINE_SCALE)
                        * EDGE_FINE_STRENGTH
        ) * rockMask;

        // The same displacement is added to the wall, territory and corridor-edge distances so
        // their boundaries move together, while the corridor center distance is passed through
        // unchanged.
        double wallDistance = rawDistance + edgeDisplacement;
        double territoryDistance = layout.territorySignedDistance() + edgeDisplacement;
        double corridorEdgeDistance = layout.corridorEdgeSignedDistance() + edgeDisplacement;
        double summitAboveFloor = summitHeight(seed, x, z);
        // The ledges wobble by up to ±3 blocks. The wobble is masked by smoothStep(6, 18,
        // wallDistance), so it has no effect at the toe and full effect from 18 blocks out.
        double ledgeVariation = noise(seed ^ 0xB9105E35A9D64C22L, x, z, 125.0)
                * 3.0
                * smoothStep(SECOND_LEDGE_START - 18.0, FIRST_LEDGE_START + 7.0, wallDistance);
        // Because the variation is subtracted from the profile's input, it moves where the ledges
        // sit rather than changing their heights.
        double masterProfile = wallProfile(wallDistance - ledgeVariation);
        double opening = smoothStep(TOE_START, TOE_END, wallDistance);
        // With no ledge variation, wallDistance 30 and summit 59: the profile is 0.834 + 0.166 ×
        // smoothStep(27, 53, 30) ≈ 0.840, giving 3 + 56 × 0.840 ≈ 50 blocks. At wallDistance ≤ -5
        // the height is 0, and at exactly 0 it is the 3-block toe.
        double heightAboveFloor = TOE_HEIGHT * opening
                + (summitAboveFloor - TOE_HEIGHT) * masterProfile;
        double surfaceY = floorY + heightAboveFloor;

        // summitY is the summit level even where the surface is lower, and the raw profile value
        // is returned as massInfluence.
        return new GeometrySample(
                territoryDistance,
                corridorEdgeDistance,
                layout.corridorCenterDistance(),
                wallDistance,
                floorY,
                floorY + summitAboveFloor,
                surfaceY,
                masterProfile
        );
    }

    /**
     * The input coordinates are warped by up to ±48 blocks before sampling broad (±47), secondary
     * (±28), ridge (0..14) and erosion (about ±4.1) terms. Their sum is soft-clipped with tanh,
     * more tightly below zero than above it.
     */
    private double summitHeight(long seed, double x, double z) {
        double warpX = noise(seed ^ 0xA6C10BE49D2365F1L, x, z, SUMMIT_WARP_SCALE)
                * SUMMIT_WARP_STRENGTH;
        double warpZ = noise(seed ^ 0x5027AE4C713D9BBFL, x, z, SUMMIT_WARP_SCALE)
                * SUMMIT_WARP_STRENGTH;
        double warpedX = x + warpX;
        double warpedZ = z + warpZ;
        double broad = noise(seed ^ 0x98C76F2A4B530DD1L, warpedX, warpedZ, BROAD_SUMMIT_SCALE)
                * BROAD_SUMMIT_AMPLITUDE;
        double mixed = noise(seed ^ 0x2DE348B5F094A761L, warpedX, warpedZ, SECONDARY_SUMMIT_SCALE)
                * SECONDARY_SUMMIT_AMPLITUDE;
        // The unit value from the territory field is scaled by 2π to give a direction for the
        // ridges.
        double angle = CanyonTerritoryField.unit(seed, 91L) * Math.PI * 2.0;
        double ridgeAxis = warpedX * Math.cos(angle) + warpedZ * Math.sin(angle);
        double crossAxis = -warpedX * Math.sin(angle) + warpedZ * Math.cos(angle);
        // The phase advances one radian every 58 blocks along the ridge axis and is bent by up to
        // 0.55 radians across it, so ridge crests repeat about every 364 blocks.
        double ridgePhase = ridgeAxis / 58.0 + 0.55 * Math.sin(crossAxis / 135.0 + angle);
        // Negative cosine values are clamped to zero, so half of each period is flat and crests
        // rise smoothly to 14.
        double ridge = Math.pow(Math.max(0.0, Math.cos(ridgePhase)), 2.0) * 14.0;
        double erosion = noise(seed ^ 0x7BD91C3A48E052F6L, warpedX, warpedZ, 47.0)
                * 3.1
                + noise(seed ^ 0x6AE4C2B5F191D730L, x, z, 18.0) * 1.0;
        double offset = broad + mixed + ridge + erosion;
        // For example, an offset of 49 becomes 49·tanh(1) ≈ 37.3, while an offset of -14 becomes
        // only ≈ -10.7.
        if (offset >= 0.0) {
            offset = 49.0 * Math.tanh(offset / 49.0);
        } else {
            offset = 14.0 * Math.tanh(offset / 14.0);
        }
        return baseSummitAboveFloor + offset;
    }

    /** Returns wall profile progress for a distance from the wall base, with two flat ledges. */
    private static double wallProfile(double radialDistance) {
        // Each band starts at the value the previous one ended on (0.44, 0.452, 0.822, 0.834), so
        // the profile is continuous and non-decreasing. It stays 0 inside the wall base and stays
        // 1 beyond 53.
        if (radialDistance <= 0.0) {
            return 0.0;
        }
        if (radialDistance < FIRST_LEDGE_START) {
            double lower = smoothStep(0.0, FIRST_LEDGE_START, radialDistance);
            return 0.44 * lower;
        }
        if (radialDistance < FIRST_LEDGE_END) {
            return 0.44 + 0.012 * smoothStep(FIRST_LEDGE_START, FIRST_LEDGE_END, radialDistance);
        }
        if (radialDistance < SECOND_LEDGE_START) {
            return 0.452 + 0.37 * smoothStep(FIRST_LEDGE_END, SECOND_LEDGE_START, radialDistance);
        }
        if (radialDistance < SECOND_LEDGE_END) {
            return 0.822 + 0.012 * smoothStep(SECOND_LEDGE_START, SECOND_LEDGE_END, radialDistance);
        }
        return 0.834
                + 0.166 * smoothStep(SECOND_LEDGE_END, WALL_SHOULDER_END, radialDistance);
    }

    /**
     * Value noise: random values at the integer lattice corners, with lattice cells scale blocks
     * wide, are blended bilinearly with smoothstep fades. Because each corner value is in [-1, 1),
     * the result stays in [-1, 1].
     */
    private static double noise(long seed, double x, double z, double scale) {
        double xScale = x / scale;
        double zScale = z / scale;
        int xCell = (int) Math.floor(xScale);
        int zCell = (int) Math.floor(zScale);
        double xFraction = smoothStep(0.0, 1.0, xScale - xCell);
        double zFraction = smoothStep(0.0, 1.0, zScale - zCell);
        double low = lerp(random(seed, xCell, zCell), random(seed, xCell + 1, zCell), xFraction);
        double high = lerp(
                random(seed, xCell, zCell + 1),
                random(seed, xCell + 1, zCell + 1),
                xFraction
        );
        return lerp(low, high, zFraction);
    }

    /**
     * Mixes the seed and the cell coordinates into a 64-bit hash. The top 53 bits become a double
     * in [0, 1), which is then mapped to [-1, 1).
     */
    private static double random(long seed, int x, int z) {
        long value = seed ^ x * 341873128712L ^ z * 132897987541L;
        value ^= value >>> 30; value *= -4658895280553007687L;
        value ^= value >>> 27; value *= -7723592293110705685L; value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
    }

    /**
     * The input is clamped to the range low..high before the cubic fade is applied, so results are
     * 0 below low and 1 above high.
     */
    private static double smoothStep(double low, double high, double value) {
        double clamped = Math.max(0.0, Math.min(1.0, (value - low) / (high - low)));
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    private static double lerp(double low, double high, double delta) {
        return low + (high - low) * delta;
    }

    /** Read-only radial-distance geometry result. */
    public record GeometrySample(
            double territorySignedDistance,
            double corridorEdgeSignedDistance,
            double corridorCenterDistance,
            double wallSignedDistance,
            double floorY,
            double summitY,
            double surfaceY,
            double massInfluence
    ) {
    }
}

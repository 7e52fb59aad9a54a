package net.pridevan.barren.worldgen.canyon;

public final class CanyonTerrainTerritoryField {
    /**
     * Dunes fade over -330..-80 and the floor blends over -250..0, so the two overlap between -250
     * and -80.
     */
    private static final double DUNE_FADE_START = -330.0D;
    private static final double DUNE_FADE_END = -80.0D;
    private static final double RAVINE_DUNE_FADE_START = -220.0D;
    private static final double RAVINE_DUNE_FADE_END = -30.0D;
    private static final double FLOOR_BLEND_START = -250.0D;
    private static final double FLOOR_BLEND_END = 0.0D;

    /** Returns 1 far outside canyon territory, fading to 0 as the canyon outline gets close. */
    public double dunePresence(double canyonOutlineDistance) {
        if (canyonOutlineDistance <= DUNE_FADE_START) {
            return 1.0D;
        }
        if (canyonOutlineDistance >= DUNE_FADE_END) {
            return 0.0D;
        }
        return 1.0D - smootherStep(DUNE_FADE_START, DUNE_FADE_END, canyonOutlineDistance);
    }

    /** Fades dunes out towards a ravine, scaled by how far the ravine entry has blended in. */
    public double ravineDunePresence(double ravineSignedDistance, double entryBlend) {
        // With no entry blend, dunes stay at full strength whatever the ravine distance.
        if (entryBlend <= 0.0D) {
            return 1.0D;
        }
        return 1.0D - smootherStep(
            RAVINE_DUNE_FADE_START,
            RAVINE_DUNE_FADE_END,
            ravineSignedDistance
        ) * entryBlend;
    }

    /**
     * Returns 0 well outside the canyon outline, rising to 1 at the outline and inside it.
     */
    public double canyonFloorWeight(double canyonOutlineDistance) {
        return smootherStep(FLOOR_BLEND_START, FLOOR_BLEND_END, canyonOutlineDistance);
    }

    /**
     * Quintic curve with zero first and second derivatives at both ends. End must differ from
     * start.
     */
    private static double smootherStep(double start, double end, double value) {
        double t = Math.max(0.0D, Math.min(1.0D, (value - start) / (end - start)));
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }
}

/*
 * Rotates block coordinates into a frame aligned with the dunes, 25 degrees from the X axis.
 */
package net.pridevan.barren.worldgen.desert;

public final class DuneCoordinateSystem {
    // Angle of the dune axis.
    // Degrees rotate clockwise because +X points east and +Z points south.
    private static final double DUNE_DIRECTION_DEGREES = 25.0;
    /**
     * Trigonometry is computed once, when the class loads.
     */
    private static final double DIRECTION_RADIANS =
            Math.toRadians(
                    DUNE_DIRECTION_DEGREES
            );
    private static final double COS_DIRECTION =
            Math.cos(
                    DIRECTION_RADIANS
            );
    private static final double SIN_DIRECTION =
            Math.sin(
                    DIRECTION_RADIANS
            );
    /**
     * Only static helpers; no instances.
     */
    private DuneCoordinateSystem() {}

    public static double acrossDunes(
            int blockX,
            int blockZ
    ) {
        // Projection onto (cos, sin); being a pure rotation, block distances are kept, e.g. (100,
        // 0) gives about 90.6 across and −42.3 along.
        return blockX
                * COS_DIRECTION
                + blockZ
                * SIN_DIRECTION;
    }

    public static double alongDunes(
            int blockX,
            int blockZ
    ) {
        return -blockX
                * SIN_DIRECTION
                + blockZ
                * COS_DIRECTION;
    }
}

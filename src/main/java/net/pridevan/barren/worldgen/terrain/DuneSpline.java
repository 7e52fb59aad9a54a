/*
 * Interpolates a smooth curve through an immutable copy of at least two 2D points. Evaluation maps
 * progress to a segment and a local position, then picks four neighbouring points, repeating the
 * end points at the boundaries. It runs the same cubic on x and on y separately.
 */
package net.pridevan.barren.worldgen.terrain;

import java.util.List;

/**
 * Catmull-Rom spline through a list of two-component control points.
 *
 * <p>The spline is evaluated by a progress value from 0 through 1 across all
 * points.</p>
 */
public final class DuneSpline {
    private final List<Point> points;

    public record Point(double x, double y) {
    }

    public DuneSpline(List<Point> points) {
        if (points.size() < 2) {
            throw new IllegalArgumentException("A dune spline requires at least two points.");
        }

        // The copy is unmodifiable, so later changes to the caller's list do not alter the curve.
        this.points = List.copyOf(points);
    }

    public Point evaluate(double progress) {
        double clampedProgress = Math.max(0.0, Math.min(1.0, progress));
        // Spreads progress over size-1 segments: with five points, 0.6 gives 2.4, which is segment
        // 2 at local 0.4 using points 1 to 4. The cap makes progress 1 land at the end of the last
        // segment.
        double scaledPosition = clampedProgress * (points.size() - 1);
        int segment = Math.min((int) Math.floor(scaledPosition), points.size() - 2);
        double localProgress = scaledPosition - segment;

        // On the first and last segments the missing outer neighbour is replaced by the end point
        // itself.
        Point controlPoint0 = points.get(Math.max(0, segment - 1));
        Point controlPoint1 = points.get(segment);
        Point controlPoint2 = points.get(segment + 1);
        Point controlPoint3 = points.get(Math.min(points.size() - 1, segment + 2));

        return new Point(
                catmullRom(
                        controlPoint0.x(),
                        controlPoint1.x(),
                        controlPoint2.x(),
                        controlPoint3.x(),
                        localProgress
                ),
                catmullRom(
                        controlPoint0.y(),
                        controlPoint1.y(),
                        controlPoint2.y(),
                        controlPoint3.y(),
                        localProgress
                )
        );
    }

    /**
     * Returns point1 at t 0 and point2 at t 1, so the curve passes through every control point.
     */
    private static double catmullRom(
            double point0,
            double point1,
            double point2,
            double point3,
            double t
    ) {
        double tSquared = t * t;
        double tCubed = tSquared * t;

        return 0.5 * ((2.0 * point1)
                + (-point0 + point2) * t
                + (2.0 * point0 - 5.0 * point1 + 4.0 * point2 - point3) * tSquared
                + (-point0 + 3.0 * point1 - 3.0 * point2 + point3) * tCubed);
    }
}

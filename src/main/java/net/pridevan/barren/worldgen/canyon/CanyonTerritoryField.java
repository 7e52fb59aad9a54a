/*
 * Defines each owner's territory as a rotated ellipse with a lobed, wobbly edge and gives a signed
 * distance that is positive inside and negative outside. Every shape parameter comes from the
 * owner seed through unit, so repeated calls for one owner describe the same outline. boundaryAt
 * bisects that distance along a ray to find the edge, and outwardNormal takes central differences
 * of it at a boundary point.
 */
package net.pridevan.barren.worldgen.canyon;

public final class CanyonTerritoryField {
    private static final double TWO_PI = Math.PI * 2.0D;

    public double signedDistance(CanyonOwnerPlanner.CanyonOwner owner, double x, double z) {
        // Aspect lies in [0.78, 0.97). The radii keep radiusX × radiusZ equal to (diameter/2)², so
        // for diameter 1000 and aspect 0.81 they are about 555.6 and 450.
        double rotation = TWO_PI * unit(owner.seed(), 1L);
        double aspect = 0.78D + unit(owner.seed(), 2L) * 0.19D;
        double radiusX = owner.diameter() * 0.50D / Math.sqrt(aspect);
        double radiusZ = radiusX * aspect;

        double dx = x - owner.centerX();
        double dz = z - owner.centerZ();
        double localX = dx * Math.cos(rotation) + dz * Math.sin(rotation);
        double localZ = -dx * Math.sin(rotation) + dz * Math.cos(rotation);

        double angle = Math.atan2(localZ, localX);
        // Distance from the centre to the plain ellipse along this bearing.
        double rayRadius = 1.0D / Math.sqrt(
            Math.pow(Math.cos(angle) / radiusX, 2.0D)
                + Math.pow(Math.sin(angle) / radiusZ, 2.0D)
        );

        // Larger owners get proportionately larger lobes, capped at 1.5x.
        double size = Math.min(1.50D, owner.diameter() / 1200.0D);
        // The three phases, like rotation and aspect, use distinct salts of the same owner seed.
        double phase1 = TWO_PI * unit(owner.seed(), 3L);
        double phase2 = TWO_PI * unit(owner.seed(), 4L);
        double phase3 = TWO_PI * unit(owner.seed(), 5L);

        // Warps the bearing so the lobes are unevenly spaced around the outline.
        double bend = angle + 0.16D * Math.sin(2.0D * angle + phase2);
        // Edge offset of at most 87 × size; at diameter 1200 size is 1, so the edge moves up to
        // ±87 blocks.
        double irregularity = size * (
            48.0D * Math.sin(3.0D * bend + phase1)
                + 28.0D * Math.sin(5.0D * bend + phase2)
                + 11.0D * Math.sin(11.0D * bend + phase3)
        );

        // Radial difference along the bearing, not true Euclidean distance to the edge.
        return rayRadius + irregularity - Math.hypot(localX, localZ);
    }

    public Point boundaryAt(CanyonOwnerPlanner.CanyonOwner owner, double directionX, double directionZ) {
        // Bisects between the centre and one diameter out, keeping low on the inside. The result
        // is in blocks only when the direction has unit length, and 25 halvings shrink the
        // interval by 2^25.
        double low = 0.0D;
        double high = owner.diameter();
        for (int i = 0; i < 25; i++) {
            double middle = (low + high) * 0.5D;
            double x = owner.centerX() + directionX * middle;
            double z = owner.centerZ() + directionZ * middle;
            if (signedDistance(owner, x, z) >= 0.0D) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return new Point(owner.centerX() + directionX * low, owner.centerZ() + directionZ * low);
    }

    public Point outwardNormal(CanyonOwnerPlanner.CanyonOwner owner, Point boundary) {
        // Samples 2 blocks either side. Each difference is taken low minus high because the
        // distance decreases outward, so the vector points away from the territory.
        double epsilon = 2.0D;
        double nx = signedDistance(owner, boundary.x() - epsilon, boundary.z())
            - signedDistance(owner, boundary.x() + epsilon, boundary.z());
        double nz = signedDistance(owner, boundary.x(), boundary.z() - epsilon)
            - signedDistance(owner, boundary.x(), boundary.z() + epsilon);
        double length = Math.hypot(nx, nz);
        return new Point(nx / length, nz / length);
    }

    /**
     * Seed-and-salt hash scaled into [0, 1), also reachable from other classes in this package.
     */
    static double unit(long seed, long salt) {
        long value = seed ^ (salt * 42317861L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }

    public record Point(double x, double z) {
    }
}

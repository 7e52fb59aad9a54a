/*
 * Places a few small raised elliptical masses around each canyon owner and reports, for a point,
 * the height of the tallest mass covering it. The first sample for an owner plans its masses.
 * Candidates come from a jittered 160-block grid seeded by the owner seed, and each is kept only
 * where the layout's geometry shows enough corridor and wall clearance. Survivors are ordered by a
 * random priority and picked with a minimum spacing. Planned lists are cached per owner id and
 * shared across threads, and sampling blends each mass with a wavy rim and smooth falloff.
 */
package net.pridevan.barren.worldgen.canyon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CanyonMinorMassField {
    private static final int GRID = 160;
    private static final double CHANCE = 0.35D;
    /**
     * Cache bound: reaching it drops every cached plan at once rather than evicting one.
     */
    private static final int MAX_CACHED_OWNERS = 256;
    private static final int RING_SAMPLES = 16;

    private final CanyonGeometryField geometry = new CanyonGeometryField();
    private final CanyonTerritoryField territory = new CanyonTerritoryField();
    /**
     * Keyed by owner id only, so a hit returns the list planned with whichever layout was passed
     * first, whatever layout later calls pass.
     */
    private final ConcurrentMap<Long, List<MinorMass>> cache = new ConcurrentHashMap<>();

    public double sample(
        CanyonOwnerPlanner.CanyonOwner owner,
        CanyonLayoutPlanner.CanyonPlan layout,
        double x,
        double z
    ) {
        return sampleDetailed(owner, layout, x, z).height();
    }

    public MinorMassSample sampleDetailed(
        CanyonOwnerPlanner.CanyonOwner owner,
        CanyonLayoutPlanner.CanyonPlan layout,
        double x,
        double z
    ) {
        double height = 0.0D;
        double peakHeight = 0.0D;
        for (MinorMass mass : massesFor(owner, layout)) {
            // Cheap box rejection. The rim wave lets edge reach at most 1 + 0.085 + 0.045 = 1.13,
            // so any point more than 1.15 of the larger radius away on either axis is surely
            // outside.
            double reach = Math.max(mass.radiusX(), mass.radiusZ()) * 1.15D;
            if (Math.abs(x - mass.x()) > reach || Math.abs(z - mass.z()) > reach) {
                continue;
            }

            double dx = x - mass.x();
            double dz = z - mass.z();
            double cos = Math.cos(mass.angle());
            double sin = Math.sin(mass.angle());
            // Rotates the offset into the mass's frame and divides by the radii, turning the
            // ellipse into the unit circle.
            double u = (dx * cos + dz * sin) / mass.radiusX();
            double v = (-dx * sin + dz * cos) / mass.radiusZ();
            double bearing = Math.atan2(v, u);
            // Scales the rim by up to about ±13% with three- and six-lobed waves, offset by the
            // mass phase so neighbouring masses differ in outline.
            double edge = 1.0D
                + 0.085D * Math.sin(bearing * 3.0D + mass.phase())
                + 0.045D * Math.sin(bearing * 6.0D - mass.phase());
            double distance = Math.hypot(u, v) / edge;
            if (distance >= 1.0D) {
                continue;
            }

            // Full influence up to 0.63 of the rim, falling smoothly to zero at the rim; for
            // example distance 0.815 gives t = 0.5, smoothStep 0.5 and influence 0.5.
            double influence = 1.0D - smoothStep(0.63D, 1.0D, distance);
            // Ripple of at most ±4 that follows world x and z, not the offset from the mass
            // centre.
            double topDetail = 2.5D * Math.sin(x * 0.11D + mass.phase())
                + 1.5D * Math.sin(z * 0.18D - mass.phase());
            // Overlapping masses take the maximum rather than a sum, and peakHeight records the
            // unrippled height of whichever mass wins.
            double contribution = Math.max(0.0D, mass.height() + topDetail) * influence;
            if (contribution > height) {
                height = contribution;
                peakHeight = mass.height();
            }
        }
        // Both values stay 0 when no mass covers the point.
        return new MinorMassSample(height, peakHeight);
    }

    private List<MinorMass> massesFor(CanyonOwnerPlanner.CanyonOwner owner, CanyonLayoutPlanner.CanyonPlan layout) {
        // Lock-free fast path for owners already planned.
        List<MinorMass> planned = cache.get(owner.id());
        if (planned != null) {
            return planned;
        }
        if (cache.size() >= MAX_CACHED_OWNERS) {
            cache.clear();
        }
        // computeIfAbsent runs plan at most once per id while it is present, so concurrent callers
        // for one owner receive the same list.
        return cache.computeIfAbsent(owner.id(), ignored -> plan(owner, layout));
    }

    private List<MinorMass> plan(CanyonOwnerPlanner.CanyonOwner owner, CanyonLayoutPlanner.CanyonPlan layout) {
        // Search radius around the owner centre; for diameter 900 it is 900 × 0.70 + 60 = 690
        // blocks.
        double searchReach = owner.diameter() * 0.70D + 60.0D;
        int minX = Math.floorDiv((int) Math.floor(owner.centerX() - searchReach), GRID);
        int maxX = Math.floorDiv((int) Math.ceil(owner.centerX() + searchReach), GRID);
        int minZ = Math.floorDiv((int) Math.floor(owner.centerZ() - searchReach), GRID);
        int maxZ = Math.floorDiv((int) Math.ceil(owner.centerZ() + searchReach), GRID);
        // Mass count target: diameter / 450 rounded, clamped to 1..5; diameter 900 gives 2, 2500
        // gives 5, 100 gives 1.
        int limit = Math.max(1, Math.min(5, (int) Math.round(owner.diameter() / 450.0D)));
        List<MinorMass> result = new ArrayList<>(limit);
        List<Candidate> candidates = new ArrayList<>();

        for (int gx = minX; gx <= maxX; gx++) {
        for (int gz = minZ; gz <= maxZ; gz++) {
            // About 35% of grid cells hold a candidate, and salts 1 to 9 give independent values
            // per cell.
            if (unit(owner.seed(), gx, gz, 1L) >= CHANCE) {
                continue;
            }
            // Keeps each centre within the middle 70% of its 160-block cell.
            double x = (gx + 0.15D + unit(owner.seed(), gx, gz, 2L) * 0.70D) * GRID;
            double z = (gz + 0.15D + unit(owner.seed(), gx, gz, 3L) * 0.70D) * GRID;
            // Radii fall in 13..24 and 11..21 blocks and height in 14..32.
            double radiusX = 13.0D + unit(owner.seed(), gx, gz, 4L) * 11.0D;
            double radiusZ = 11.0D + unit(owner.seed(), gx, gz, 5L) * 10.0D;
            double height = 14.0D + unit(owner.seed(), gx, gz, 6L) * 18.0D;
            double angle = unit(owner.seed(), gx, gz, 7L) * Math.PI * 2.0D;
            double phase = unit(owner.seed(), gx, gz, 8L) * Math.PI * 2.0D;
            double reach = Math.max(radiusX, radiusZ) * 1.15D;
            // Uses the same reach as the bounding test in sampleDetailed, so the whole possible
            // footprint is checked.
            if (!fits(layout, x, z, reach)) {
                continue;
            }
            // Priority is a random value from salt 9. outer is true when the centre's territory
            // signed distance is negative, i.e. outside the owner's outline.
            candidates.add(new Candidate(
                new MinorMass(x, z, radiusX, radiusZ, height, angle, phase),
                unit(owner.seed(), gx, gz, 9L),
                territory.signedDistance(owner, x, z) < 0.0D
            ));
        }
        }

        candidates.sort(Comparator.comparingDouble(Candidate::priority));
        // Seeds the result with the first candidate in priority order lying outside the territory,
        // if any exists.
        for (Candidate candidate : candidates) {
            if (candidate.outer()) {
                result.add(candidate.mass());
                break;
            }
        }
        // Fills greedily up to limit. The seeded outer candidate meets itself at distance 0 and is
        // skipped, and 9025 is 95 squared, the minimum centre spacing.
        for (Candidate candidate : candidates) {
            if (result.size() >= limit) {
                break;
            }
            boolean spaced = true;
            for (MinorMass other : result) {
                double dx = candidate.mass().x() - other.x();
                double dz = candidate.mass().z() - other.z();
                if (dx * dx + dz * dz < 9025.0D) {
                    spaced = false;
                    break;
                }
            }
            if (spaced) {
                result.add(candidate.mass());
            }
        }
        // Immutable, and empty when no candidate passes fits.
        return List.copyOf(result);
    }

    /**
     * The centre needs corridor clearance of reach plus 10, and each of 16 points on a circle of
     * radius reach needs 10.
     */
    private boolean fits(CanyonLayoutPlanner.CanyonPlan layout, double x, double z, double reach) {
        if (!hasClearance(layout, x, z, reach + 10.0D)) {
            return false;
        }
        for (int i = 0; i < RING_SAMPLES; i++) {
            double angle = i * Math.PI * 2.0D / RING_SAMPLES;
            if (!hasClearance(layout, x + Math.cos(angle) * reach, z + Math.sin(angle) * reach, 10.0D)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasClearance(
        CanyonLayoutPlanner.CanyonPlan layout,
        double x,
        double z,
        double centerlineClearance
    ) {
        CanyonGeometryField.GeometrySample sample = geometry.sample(layout, x, z, 0.0D);
        // A point qualifies only if its territory signed distance is at least -85, its corridor
        // centre distance meets the clearance and its wall signed distance is at most -8.
        if (sample.territorySignedDistance() < -85.0D) {
            return false;
        }
        return sample.corridorCenterDistance() >= centerlineClearance
            && sample.wallSignedDistance() <= -8.0D;
    }

    /**
     * Hashes seed, cell and salt and scales the top 53 bits by 2^-53, giving a double in [0, 1).
     */
    private static double unit(long seed, int x, int z, long salt) {
        long value = seed
            ^ ((long) x * 341873128712L)
            ^ ((long) z * 132897987541L)
            ^ (salt * -3335678366873096957L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }

    /**
     * Clamped cubic ease; requires maximum greater than minimum.
     */
    private static double smoothStep(double minimum, double maximum, double value) {
        double t = Math.max(0.0D, Math.min(1.0D, (value - minimum) / (maximum - minimum)));
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * priority orders selection; outer marks centres outside the owner's territory.
     */
    private record Candidate(MinorMass mass, double priority, boolean outer) {
    }

    /**
     * height is the blended, rippled value; peakHeight is the planned height of the mass that
     * produced it, or 0.
     */
    public record MinorMassSample(double height, double peakHeight) {
    }

    /**
     * angle rotates the ellipse; phase shifts both the rim wave and the surface ripple.
     */
    private record MinorMass(
        double x,
        double z,
        double radiusX,
        double radiusZ,
        double height,
        double angle,
        double phase
    ) {
    }
}

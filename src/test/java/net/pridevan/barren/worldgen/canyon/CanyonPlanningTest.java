/*
 * Tests the canyon planning chain. An owner planner picks canyon owners per grid cell and finds
 * the nearest one within a radius. A layout planner turns an owner into nodes, routes and
 * entrances on its outline, and a ravine planner turns those entrances into ravine arms. A ravine
 * query rebuilt from the same seed and settings must find each arm's far end inside that arm's
 * ravine. withChances derives settings that differ from the defaults only in spawn chance, ravine
 * chance and ravine length limits, and a separate test checks that the ravine strata field changes
 * with the seed.
 */
package net.pridevan.barren.worldgen.canyon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner.Entrance;
import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner.TrackPoint;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner.CanyonOwner;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig.CanyonSettings;
import net.pridevan.barren.worldgen.ravine.CanyonRavinePlanner;
import net.pridevan.barren.worldgen.ravine.CanyonRavinePlanner.RavineArm;
import net.pridevan.barren.worldgen.ravine.CanyonRavineQuery;
import net.pridevan.barren.worldgen.ravine.CanyonRavineStrataField;
import org.junit.jupiter.api.Test;

class CanyonPlanningTest {
    private static final long SEED = 12345L;
    /** The radius the /barren commands search with. */
    private static final int RADIUS = 16384;
    /**
     * Default canyon settings, used directly by most planners here and copied by withChances.
     */
    private static final CanyonSettings DEFAULTS = BarrenConfigDefaults.create().biomes().canyons();
    /**
     * Signed distance to an owner's outline, which the first test expects to be 0 on the outline
     * and negative outside.
     */
    private final CanyonTerritoryField territory = new CanyonTerritoryField();

    @Test
    void nearestCanyonHasEntrancesOnItsOutlineAndRavineArmsLeadingOut() {
        // The calls of /barren locate canyon and the entrance and ravine listings, from (100, -300).
        CanyonOwner owner = new CanyonOwnerPlanner(SEED, DEFAULTS).findNearest(100, -300, RADIUS).orElseThrow();
        List<Entrance> entrances = new CanyonLayoutPlanner(DEFAULTS).planFor(owner).entrances();
        List<RavineArm> arms = new CanyonRavinePlanner(DEFAULTS).armsFor(owner, entrances);
        CanyonRavineQuery query = new CanyonRavineQuery(SEED, DEFAULTS);

        // For example, a diameter of 1600 gives a perimeter near 5026.5, so 9 to 12 entrances
        // pass.
        double perimeter = Math.PI * owner.diameter();
        assertTrue(entrances.size() >= Math.ceil(perimeter / 600.0) && entrances.size() <= perimeter / 400.0);
        for (int i = 0; i < entrances.size(); i++) {
            Entrance entrance = entrances.get(i);
            assertEquals(i, entrance.index());
            // Each entrance lies on the outline to within 0.01 blocks.
            assertEquals(0.0, territory.signedDistance(owner, entrance.x(), entrance.z()), 0.01);
            assertTrue(territory.signedDistance(owner, entrance.x() + entrance.outwardX() * 20,
                    entrance.z() + entrance.outwardZ() * 20) < 0.0, "normal points out");
        }

        assertTrue(arms.size() >= 2, arms.toString());
        for (RavineArm arm : arms) {
            Entrance entrance = entrances.get(arm.entranceIndex());
            assertEquals(owner.id(), arm.ownerId());
            // The first value of RoutePoint is the distance along the arm, so the start is 0 at
            // the entrance and the end's equals the arm length.
            assertEquals(new CanyonRavinePlanner.RoutePoint(0.0, entrance.x(), entrance.z()), arm.start());
            assertEquals(arm.length(), arm.end().distance(), 1e-9);
            // 90-110% of the radius, inside the configured 400..1100.
            assertTrue(arm.length() >= Math.max(400.0, owner.diameter() * 0.45) - 1e-9
                    && arm.length() <= Math.min(1100.0, owner.diameter() * 0.55) + 1e-9, arm.toString());
            // The far end lies in this arm's ravine ("far end found yes").
            CanyonRavineQuery.RavineSample farEnd = query.sample((int) Math.round(arm.end().x()), (int) Math.round(arm.end().z()));
            assertTrue(farEnd.signedDistance() >= 0.0 && farEnd.ownerId() == owner.id()
                    && farEnd.entranceIndex() == arm.entranceIndex(), farEnd.toString());
        }
    }

    @Test
    void ownerSearchHonoursDistanceSpawnChanceSeedAndItsCellCache() {
        CanyonOwnerPlanner planner = new CanyonOwnerPlanner(SEED, DEFAULTS);
        CanyonOwner nearest = planner.findNearest(0, 0, RADIUS).orElseThrow();
        double distance = Math.hypot(nearest.centerX(), nearest.centerZ());
        // A radius of ceil(distance) still finds the nearest owner and floor(distance) - 1 misses
        // it, so the radius reaches the owner's centre.
        assertEquals(Optional.of(nearest), planner.findNearest(0, 0, (int) Math.ceil(distance)));
        assertEquals(Optional.empty(), planner.findNearest(0, 0, (int) Math.floor(distance) - 1));
        assertNotEquals(nearest, new CanyonOwnerPlanner(SEED + 1, DEFAULTS).findNearest(0, 0, RADIUS).orElseThrow());
        assertEquals("Maximum distance cannot be negative.",
                assertThrows(IllegalArgumentException.class, () -> planner.findNearest(0, 0, -1)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> planner.ownersWithin(0, 0, -1));
        // A zero spawn chance leaves no owner within the radius.
        CanyonOwnerPlanner none = new CanyonOwnerPlanner(SEED, withChances(0.0, 0.4, 400.0, 1100.0));
        assertEquals(Optional.empty(), none.findNearest(0, 0, RADIUS));

        // With certain spawning every cell holds an owner within the jitter of its centre, also
        // when read twice over 4900 cells, more than the 4096 cache slots.
        CanyonOwnerPlanner every = new CanyonOwnerPlanner(SEED, withChances(1.0, 0.4, 400.0, 1100.0));
        // The cells run from -35 to 34 on each axis. For example, i = 4899 gives cell (34, 34),
        // and i = 4900 starts the second pass at (-35, -35).
        for (int i = 0; i < 9800; i++) {
            int cellX = i % 4900 / 70 - 35;
            int cellZ = i % 70 - 35;
            CanyonOwner owner = every.ownerForCell(cellX, cellZ).orElseThrow();
            // For example, cell (-35, 34) has its centre at (-110400, 110400), and the owner must
            // lie within 400 of it on each axis.
            assertTrue(Math.abs(owner.centerX() - (cellX + 0.5) * 3200) <= 400.0
                    && Math.abs(owner.centerZ() - (cellZ + 0.5) * 3200) <= 400.0, owner.toString());
        }
    }

    @Test
    void layoutScalesWithDiameterAndJoinsEveryNode() {
        // Equal minimum and maximum entrance spacing fix the mouth count.
        CanyonLayoutPlanner planner = new CanyonLayoutPlanner(new CanyonSettings(3200, 800.0, 2400.0, 0.35, 400.0,
                900.0, 900.0, 30.0, 52.0, 8.0, 59.0, 0.40, 400.0, 1100.0, 1.50, 58.0));
        CanyonLayoutPlanner.CanyonPlan plan = planner.planFor(new CanyonOwner(1L, 924L, 5000.0, -3000.0, 1600.0));
        assertEquals(12, plan.nodes().size());
        // ceil(π · 1600 / 900) = ceil(5.59) = 6 entrances.
        assertEquals((int) Math.ceil(Math.PI * 1600.0 / 900.0), plan.entrances().size());
        // The first 11 routes run node to node and join all 12 nodes into one tree.
        Set<Integer> reached = new HashSet<>(Set.of(0));
        for (CanyonLayoutPlanner.Route route : plan.routes().subList(0, 11)) {
            int from = nodeAt(plan, route.points().get(0));
            int to = nodeAt(plan, route.points().get(route.points().size() - 1));
            // reached.add returns false for a node already reached, so a route into one, which
            // would close a cycle, fails the check.
            assertTrue(reached.contains(from) && reached.add(to), "tree edge " + from + "-" + to);
        }
        assertEquals(12, reached.size());
        for (Entrance entrance : plan.entrances()) {
            List<TrackPoint> points = plan.routes().get(entrance.routeIndex()).points();
            // Each entrance's route starts at its interior node and ends 55 blocks out along its
            // outward direction; only x is compared.
            assertEquals(entrance.interiorNodeIndex(), nodeAt(plan, points.get(0)));
            assertEquals(entrance.x() + entrance.outwardX() * 55.0, points.get(points.size() - 1).x(), 1e-9);
        }
    }

    @Test
    void ravineArmsFollowEntranceChanceLengthLimitsAndNeedAnOutwardDirection() {
        CanyonOwner owner = new CanyonOwnerPlanner(SEED, DEFAULTS).findNearest(0, 0, RADIUS).orElseThrow();
        List<Entrance> entrances = new CanyonLayoutPlanner(DEFAULTS).planFor(owner).entrances();
        // Even when no entrance wins its roll, two are picked.
        assertEquals(2, new CanyonRavinePlanner(withChances(0.35, 0.0, 400.0, 1100.0)).armsFor(owner, entrances).size());

        CanyonSettings shortArms = withChances(0.35, 1.0, 300.0, 320.0);
        // With a ravine chance of 1.0 every entrance gets an arm, in entrance order.
        List<RavineArm> arms = new CanyonRavinePlanner(shortArms).armsFor(owner, entrances);
        assertEquals(entrances.stream().map(Entrance::index).toList(), arms.stream().map(RavineArm::entranceIndex).toList());
        for (RavineArm arm : arms) {
            assertTrue(arm.length() >= 300.0 && arm.length() <= 320.0, arm.toString());
            // The point count is ceil(length / 48) + 1; for example, a length of 310 gives 7 + 1 =
            // 8.
            assertEquals((int) Math.ceil(arm.length() / 48.0) + 1, arm.route().size());
        }
        Entrance open = entrances.get(0);
        // Same position and width as entrance 0, but with a zero outward vector.
        Entrance blind = new Entrance(1, open.x(), open.z(), 0.0, 0.0, open.width(), 0, 0);
        // Only the entrance that has a direction gets an arm.
        assertEquals(List.of(0), new CanyonRavinePlanner(shortArms).armsFor(owner, List.of(open, blind)).stream()
                .map(RavineArm::entranceIndex).toList());
    }

    @Test
    void ravineStrataMaterialDependsOnTheWorldSeed() {
        // Equal low 16 bits give the same sine phase, so only the noise can tell these seeds apart
        // (the seed used to be XORed in twice and cancel out).
        CanyonRavineStrataField a = new CanyonRavineStrataField(0x1_0000L);
        CanyonRavineStrataField b = new CanyonRavineStrataField(0x2_0000L);
        int differentColumns = 0;
        // A 51 by 51 grid 16 blocks apart, 2601 columns; a column counts when the rock differs at
        // any height from 10 to 80.
        for (int x = -400; x <= 400; x += 16) {
            for (int z = -400; z <= 400; z += 16) {
                CanyonRavineStrataField.StrataColumn first = a.columnAt(x, z, 72.0);
                CanyonRavineStrataField.StrataColumn second = b.columnAt(x, z, 72.0);
                differentColumns += IntStream.rangeClosed(10, 80)
                        .anyMatch(y -> !first.rockAt(y).equals(second.rockAt(y))) ? 1 : 0;
            }
        }
        // More than 100 of the 2601 columns must differ.
        assertTrue(differentColumns > 100, "columns with other rock: " + differentColumns);
    }

    private static int nodeAt(CanyonLayoutPlanner.CanyonPlan plan, TrackPoint point) {
        // Matches a route point to the node it lies on, within 1e-6 blocks; otherwise the test
        // fails and names the point.
        return plan.nodes().stream().filter(n -> Math.hypot(n.x() - point.x(), n.z() - point.z()) < 1e-6)
                .findFirst().orElseThrow(() -> new AssertionError("not a node: " + point)).index();
    }

    private static CanyonSettings withChances(double spawn, double ravine, double minLength, double maxLength) {
        CanyonSettings s = DEFAULTS;
        // Copies the defaults field by field, replacing spawn chance, ravine chance and the
        // minimum and maximum ravine length.
        return new CanyonSettings(s.ownerGridSpacing(), s.minimumDiameter(), s.maximumDiameter(), spawn,
                s.centerJitter(), s.minimumEntranceSpacing(), s.maximumEntranceSpacing(), s.minimumCorridorHalfWidth(),
                s.maximumCorridorHalfWidth(), s.floorRise(), s.baseSummitHeight(), ravine, minLength, maxLength,
                s.ravineWidthMultiplier(), s.ravineDepth());
    }
}

/*
 * Combines the ravine footprints of all canyon owners near a column into one sample. The strongest
 * signed distance supplies owner, entrance, along position and half-width; overlaps are summed,
 * and descent and entry blend take their maxima. Owners are looked up once per chunk per thread
 * and kept in a thread-local entry. Each owner's arms are fetched on first use and stored in that
 * entry. Descent and entry blend are scaled down by a canyon-protection factor that is lowered
 * only where a ravine footprint opens a passable mouth.
 */
package net.pridevan.barren.worldgen.ravine;

import java.util.List;

import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonTerritoryField;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Returns the strongest deterministic ravine field at one world column.
 */
public final class CanyonRavineQuery {
    private static final int OWNER_SEARCH_DISTANCE = 3600;
    /**
     * The extra 16 lets one lookup at the chunk centre cover owners in range of any column in that
     * chunk. The per-column check then trims to the true radius.
     */
    private static final int CHUNK_SEARCH_DISTANCE = OWNER_SEARCH_DISTANCE + 16;

    private final CanyonOwnerPlanner ownerPlanner;
    private final CanyonLayoutPlanner layoutPlanner;
    private final CanyonTerritoryField canyonTerritory = new CanyonTerritoryField();
    private final CanyonRavinePlanner ravinePlanner;
    private final CanyonRavineFootprintField footprint;
    /**
     * Each thread keeps only its most recent chunk, so moving between chunks repeats the owner
     * lookup. No entry is shared across threads.
     */
    private final ThreadLocal<ChunkOwners> lastChunk = new ThreadLocal<>();

    public CanyonRavineQuery(long worldSeed, BarrenWorldgenConfig.CanyonSettings settings) {
        ownerPlanner = new CanyonOwnerPlanner(worldSeed, settings);
        layoutPlanner = new CanyonLayoutPlanner(settings);
        ravinePlanner = new CanyonRavinePlanner(settings);
        footprint = new CanyonRavineFootprintField(settings);
    }

    public RavineSample sample(int x, int z) {
        int chunkX = Math.floorDiv(x, 16);
        int chunkZ = Math.floorDiv(z, 16);
        ChunkOwners cached = lastChunk.get();
        if (cached == null || cached.chunkX() != chunkX || cached.chunkZ() != chunkZ) {
            List<CanyonOwnerPlanner.CanyonOwner> chunkOwners = ownerPlanner.ownersWithin(
                    chunkCenter(chunkX), chunkCenter(chunkZ), CHUNK_SEARCH_DISTANCE);
            CachedOwner[] candidates = new CachedOwner[chunkOwners.size()];
            for (int i = 0; i < chunkOwners.size(); i++) {
                candidates[i] = new CachedOwner(chunkOwners.get(i));
            }
            cached = new ChunkOwners(chunkX, chunkZ, candidates);
            lastChunk.set(cached);
        }

        // -10000 is the value reported when no owner with arms lies within range.
        double best = -10000.0;
        long ownerId = -1L;
        int entranceIndex = -1;
        double along = 0.0;
        double localHalfWidth = 0.0;
        int overlaps = 0;
        double descentStrength = 0.0;
        double entryBlend = 0.0;
        double canyonProtection = 0.0;
        for (CachedOwner candidate : cached.candidates()) {
            CanyonOwnerPlanner.CanyonOwner owner = candidate.owner;
            double dx = owner.centerX() - x;
            double dz = owner.centerZ() - z;
            // Compares squared distances to skip a square root; the per-chunk list can hold owners
            // slightly beyond range.
            if (dx * dx + dz * dz > (double) OWNER_SEARCH_DISTANCE * OWNER_SEARCH_DISTANCE) {
                continue;
            }
            // Rises smoothly from 0 at territory signed distance -100 to 1 at 0 and above.
            double ownerProtection = smoothStep(
                    -100.0,
                    0.0,
                    canyonTerritory.signedDistance(owner, x, z));
            List<CanyonRavinePlanner.RavineArm> selected = candidate.arms;
            // Arms are planned at most once per chunk entry, and the ravine planner also caches
            // them per owner.
            if (selected == null) {
                List<CanyonLayoutPlanner.Entrance> entrances = layoutPlanner.planFor(owner).entrances();
                selected = ravinePlanner.armsFor(owner, entrances);
                candidate.arms = selected;
            }
            // An owner without arms still protects its territory in full, since no footprint can
            // open a mouth.
            if (selected.isEmpty()) {
                canyonProtection = Math.max(canyonProtection, ownerProtection);
                continue;
            }
            CanyonRavineFootprintField.FootprintSample sample =
                    footprint.sample(owner, selected, x, z);
            // 0 at footprint distance -25 or below, 1 at 25 or above. At distance 0 it is 0.5,
            // which halves this owner's protection.
            double passableMouth = smoothStep(-25.0, 25.0, sample.signedDistance());
            canyonProtection = Math.max(canyonProtection, ownerProtection * (1.0 - passableMouth));
            overlaps += sample.overlaps();
            descentStrength = Math.max(descentStrength, sample.descentStrength());
            entryBlend = Math.max(entryBlend, sample.entryBlend());
            // Strict comparison, so on a tie the owner seen first keeps the identity fields.
            if (sample.signedDistance() > best) {
                best = sample.signedDistance();
                ownerId = owner.id();
                entranceIndex = sample.entranceIndex();
                along = sample.alongDistance();
                localHalfWidth = sample.localHalfWidth();
            }
        }
        // With protection 0.8, descent and entry blend are reduced to 20% of their strongest
        // values.
        double naturalTerrain = 1.0 - canyonProtection;
        return new RavineSample(best, ownerId, entranceIndex, along, overlaps,
                descentStrength * naturalTerrain, entryBlend * naturalTerrain, localHalfWidth);
    }

    private record ChunkOwners(
            int chunkX,
            int chunkZ,
            CachedOwner[] candidates
    ) {}

    /**
     * Mutable holder so arms can be filled in lazily. Only the owning thread reaches it, through
     * the thread-local.
     */
    private static final class CachedOwner {
        private final CanyonOwnerPlanner.CanyonOwner owner;
        private List<CanyonRavinePlanner.RavineArm> arms;

        private CachedOwner(CanyonOwnerPlanner.CanyonOwner owner) {
            this.owner = owner;
        }
    }

    private static int chunkCenter(int chunkCoordinate) {
        long center = chunkCoordinate * 16L + 8L;
        // Chunk coordinate times 16 is done in long, then clamped into int range, so extreme chunk
        // indices cannot wrap.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, center));
    }

    private static double smoothStep(double minimum, double maximum, double value) {
        double amount = Math.max(0.0, Math.min(1.0, (value - minimum) / (maximum - minimum)));
        return amount * amount * (3.0 - 2.0 * amount);
    }

    /**
     * @param signedDistance strongest footprint distance, or -10000 when no ravine is near
     * @param ownerId canyon group of the strongest footprint, or -1
     * @param entranceIndex entrance of the strongest footprint, or -1
     * @param alongDistance route-space position of the strongest footprint
     * @param overlaps summed footprint overlaps of all nearby canyons
     * @param descentStrength strongest descent, faded out inside canyon protection
     * @param entryBlend strongest entry blend, faded out inside canyon protection
     * @param localHalfWidth half-width of the strongest footprint
     */
    public record RavineSample(
            double signedDistance,
            long ownerId,
            int entranceIndex,
            double alongDistance,
            int overlaps,
            double descentStrength,
            double entryBlend,
            double localHalfWidth
    ) {}
}

/*
 * Decides, for each cell of a square grid spaced by ownerGridSpacing, whether a canyon owner
 * exists there, where its centre lies and how large it is, from only the world seed, the cell
 * coordinates and the settings. ownerForCell memoizes results in a fixed 4096-slot table indexed
 * by a hash of the cell key, and a colliding cell simply overwrites the slot. findNearest and
 * ownersWithin widen their cell box by centerJitter so every cell whose jittered centre could be
 * in range is visited, then filter by true distance.
 */
package net.pridevan.barren.worldgen.canyon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class CanyonOwnerPlanner {
    private static final int CACHE_SIZE = 4096;

    private final long worldSeed;
    private final BarrenWorldgenConfig.CanyonSettings settings;
    private final AtomicReferenceArray<CellEntry> cellCache = new AtomicReferenceArray<>(CACHE_SIZE);

    public CanyonOwnerPlanner(long worldSeed, BarrenWorldgenConfig.CanyonSettings settings) {
        this.worldSeed = worldSeed;
        this.settings = settings;
    }

    public Optional<CanyonOwner> ownerForCell(int cellX, int cellZ) {
        // Packs cellX into the high 32 bits and cellZ into the low 32. The mask stops a negative
        // cellZ from sign-extending over cellX, so (1, -1) becomes 0x00000001FFFFFFFF.
        long key = ((long) cellX << 32) | (cellZ & 0xFFFFFFFFL);
        // Low 12 bits of the mixed key; the mask works because CACHE_SIZE is a power of two.
        int slot = (int) mix(key) & (CACHE_SIZE - 1);
        CellEntry cached = cellCache.get(slot);
        // The key check rejects a slot currently holding another cell; a lost write between
        // threads only costs a later recomputation.
        if (cached != null && cached.key() == key) {
            return cached.owner();
        }
        Optional<CanyonOwner> owner = planCell(cellX, cellZ);
        // Empty results are cached too, so cells without an owner are not replanned.
        cellCache.set(slot, new CellEntry(key, owner));
        return owner;
    }

    private Optional<CanyonOwner> planCell(int cellX, int cellZ) {
        // spawnChance is the probability a cell gets an owner; values of 1 or more make every cell
        // spawn.
        if (unit(cellX, cellZ, 1L) >= settings.spawnChance()) {
            return Optional.empty();
        }

        // Cell middle plus a jitter in [-centerJitter, centerJitter) on each axis.
        double centerX = (cellX + 0.5D) * settings.ownerGridSpacing()
            + signed(cellX, cellZ, 2L) * settings.centerJitter();
        double centerZ = (cellZ + 0.5D) * settings.ownerGridSpacing()
            + signed(cellX, cellZ, 3L) * settings.centerJitter();
        // Uniform in [minimumDiameter, maximumDiameter).
        double diameter = settings.minimumDiameter()
            + unit(cellX, cellZ, 4L) * (settings.maximumDiameter() - settings.minimumDiameter());
        // id and seed come from separate salts; other fields key their caches on id and derive
        // shapes from seed.
        long id = hash(cellX, cellZ, 5L);
        return Optional.of(new CanyonOwner(id, hash(cellX, cellZ, 6L), centerX, centerZ, diameter));
    }

    public Optional<CanyonOwner> findNearest(int x, int z, int maximumDistance) {
        if (maximumDistance < 0) {
            throw new IllegalArgumentException("Maximum distance cannot be negative.");
        }

        // Widening by centerJitter covers cells whose middle lies outside the range but whose
        // jittered centre may not. For example x = 1000, distance 200, jitter 100 and spacing 512
        // give cells 1 through 2.
        int minCellX = Math.floorDiv(
            (int) Math.floor(x - maximumDistance - settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int maxCellX = Math.floorDiv(
            (int) Math.ceil(x + maximumDistance + settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int minCellZ = Math.floorDiv(
            (int) Math.floor(z - maximumDistance - settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int maxCellZ = Math.floorDiv(
            (int) Math.ceil(z + maximumDistance + settings.centerJitter()),
            settings.ownerGridSpacing()
        );

        CanyonOwner nearest = null;
        // Starting at the limit squared ignores farther owners. The <= test accepts an owner
        // exactly at the limit, and on ties the cell visited last wins.
        double nearestDistanceSquared = (double) maximumDistance * maximumDistance;

        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
        for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
            Optional<CanyonOwner> candidate = ownerForCell(cellX, cellZ);
            if (candidate.isEmpty()) {
                continue;
            }

            CanyonOwner owner = candidate.get();
            double dx = owner.centerX() - x;
            double dz = owner.centerZ() - z;
            double distanceSquared = dx * dx + dz * dz;
            if (distanceSquared <= nearestDistanceSquared) {
                nearest = owner;
                nearestDistanceSquared = distanceSquared;
            }
        }
        }

        // Empty when no owner centre is within maximumDistance.
        return Optional.ofNullable(nearest);
    }

    public List<CanyonOwner> ownersWithin(int x, int z, int maximumDistance) {
        if (maximumDistance < 0) {
            throw new IllegalArgumentException("Maximum distance cannot be negative.");
        }

        // Same bounds as findNearest, widened by centerJitter.
        int minCellX = Math.floorDiv(
            (int) Math.floor((double) x - maximumDistance - settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int maxCellX = Math.floorDiv(
            (int) Math.ceil((double) x + maximumDistance + settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int minCellZ = Math.floorDiv(
            (int) Math.floor((double) z - maximumDistance - settings.centerJitter()),
            settings.ownerGridSpacing()
        );
        int maxCellZ = Math.floorDiv(
            (int) Math.ceil((double) z + maximumDistance + settings.centerJitter()),
            settings.ownerGridSpacing()
        );

        double maximumSquared = (double) maximumDistance * maximumDistance;
        List<CanyonOwner> owners = new ArrayList<>();
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
        for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
            Optional<CanyonOwner> candidate = ownerForCell(cellX, cellZ);
            if (candidate.isEmpty()) {
                continue;
            }
            CanyonOwner owner = candidate.get();
            double dx = owner.centerX() - x;
            double dz = owner.centerZ() - z;
            if (dx * dx + dz * dz <= maximumSquared) {
                owners.add(owner);
            }
        }
        }
        // Sorting by id makes the order independent of the scan, and the copy is immutable.
        owners.sort(Comparator.comparingLong(CanyonOwner::id));
        return List.copyOf(owners);
    }

    /**
     * Maps unit into [-1, 1).
     */
    private double signed(int cellX, int cellZ, long salt) {
        return unit(cellX, cellZ, salt) * 2.0D - 1.0D;
    }

    /**
     * Top 53 bits of the hash scaled into [0, 1).
     */
    private double unit(int cellX, int cellZ, long salt) {
        return (hash(cellX, cellZ, salt) >>> 11) * 0x1.0p-53D;
    }

    /**
     * Combines the world seed, the cell and a per-property salt, then mixes the bits so nearby
     * cells and different salts give unrelated values.
     */
    private long hash(int cellX, int cellZ, long salt) {
        long value = worldSeed
            ^ ((long) cellX * 341873128712L)
            ^ ((long) cellZ * 132897987541L)
            ^ (salt * 42317861L);
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return value;
    }

    /**
     * The same bit mixer without the seed, used only to spread cache keys over slots.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return value;
    }

    /**
     * Stores the key so a slot hit can be verified, and an Optional so empty cells are cached.
     */
    private record CellEntry(long key, Optional<CanyonOwner> owner) {}

    public record CanyonOwner(long id, long seed, double centerX, double centerZ, double diameter) {}
}

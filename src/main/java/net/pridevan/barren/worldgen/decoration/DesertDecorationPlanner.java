/*
 * Plans desert decoration positions for one chunk, deterministically from the world seed. The
 * world is split into square cells, each cell hashes a fixed number of candidate positions, and a
 * chunk keeps those that land inside its 16×16 columns. Each kept position is sampled for terrain
 * and dropped in canyon or ravine biomes. It then gets a habitat strength from two layers of value
 * noise, a decoration kind from terrain-specific roll tables (or a boulder override), and is
 * rejected if the local slope is above that kind's limit. All rolls come from hashing the world
 * seed, coordinates and a salt, with no shared random state, so results depend only on the inputs
 * and the terrain sampler.
 */
package net.pridevan.barren.worldgen.decoration;

import java.util.ArrayList;
import java.util.List;

import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.terrain.TerrainKind;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.pridevan.barren.worldgen.terrain.TerrainSampler;

public final class DesertDecorationPlanner {
    /**
     * Distance in blocks from a candidate to each of the four neighbours sampled by the slope
     * check.
     */
    private static final int SLOPE_SAMPLE_DISTANCE = 3;

    private final long worldSeed;
    private final TerrainSampler terrainSampler;
    private final BarrenWorldgenConfig.DecorationSettings settings;

    /**
     * Only nulls are rejected here; settings values are not checked, and a cell size of zero makes
     * the int floorDiv calls in candidatesForChunk throw ArithmeticException.
     */
    public DesertDecorationPlanner(long worldSeed, TerrainSampler terrainSampler, BarrenWorldgenConfig.DecorationSettings settings) {
        if (terrainSampler == null) {
            throw new IllegalArgumentException("Terrain sampler must not be null.");
        }

        if (settings == null) {
            throw new IllegalArgumentException("Decoration settings must not be null.");
        }

        this.worldSeed = worldSeed;
        this.terrainSampler = terrainSampler;
        this.settings = settings;
    }

    /**
     * Visits every cell that overlaps the chunk. For example, with a cell size of 24, chunkX 1
     * spans x 16..31 and so cells 0 and 1. Neighbouring chunks revisit the same cells and hash the
     * same positions, and the border filter means each position is emitted by exactly one chunk.
     */
    public List<DecorationCandidate> candidatesForChunk(int chunkX, int chunkZ) {
        int minimumX = chunkX * 16;
        int minimumZ = chunkZ * 16;
        int maximumX = minimumX + 15;
        int maximumZ = minimumZ + 15;

        // floorDiv rounds toward negative infinity, so x = -1 falls in cell -1; plain division
        // would put it in cell 0 and skip a cell.
        int minimumCellX = Math.floorDiv(minimumX, settings.cellSize());
        int maximumCellX = Math.floorDiv(maximumX, settings.cellSize());
        int minimumCellZ = Math.floorDiv(minimumZ, settings.cellSize());
        int maximumCellZ = Math.floorDiv(maximumZ, settings.cellSize());

        List<DecorationCandidate> candidates = new ArrayList<>();

        for (int cellX = minimumCellX; cellX <= maximumCellX; cellX++) {
            for (int cellZ = minimumCellZ; cellZ <= maximumCellZ; cellZ++) {
                collectCellCandidates(cellX, cellZ, minimumX, maximumX, minimumZ, maximumZ, candidates);
            }
        }

        // Returns an unmodifiable copy, so callers cannot change the result.
        return List.copyOf(candidates);
    }

    private void collectCellCandidates(
            int cellX,
            int cellZ,
            int minimumX,
            int maximumX,
            int minimumZ,
            int maximumZ,
            List<DecorationCandidate> output
    ) {
        int cellMinimumX = cellX * settings.cellSize();
        int cellMinimumZ = cellZ * settings.cellSize();

        // A candidatesPerCell of zero or less yields no candidates for the cell.
        for (int candidateIndex = 0; candidateIndex < settings.candidatesPerCell(); candidateIndex++) {
            // Salts are spaced 100 apart per index, with x using the salt and z using salt + 1;
            // index 2 uses 1200 and 1201.
            long candidateSalt = 1000L + candidateIndex * 100L;

            // randomInteger returns 0..cellSize-1, so every position lies inside its cell.
            int x = cellMinimumX + randomInteger(cellX, cellZ, candidateSalt, settings.cellSize());
            int z = cellMinimumZ + randomInteger(cellX, cellZ, candidateSalt + 1L, settings.cellSize());

            // Cells may straddle chunk borders; keep only positions inside this chunk.
            if (x < minimumX || x > maximumX || z < minimumZ || z > maximumZ) {
                continue;
            }

            // A null result means the terrain, presence roll or slope rejected the position.
            DecorationCandidate candidate = createCandidate(cellX, cellZ, candidateIndex, x, z);

            if (candidate != null) {
                output.add(candidate);
            }
        }
    }

    /**
     * Runs the rolls in a fixed order: presence (only below the habitat threshold), kind, boulder
     * override, then slope. The order matters because the boulder override changes which slope
     * limit applies. It samples the terrain five times: the centre and four slope neighbours.
     */
    private DecorationCandidate createCandidate(int cellX, int cellZ, int candidateIndex, int x, int z) {
        TerrainSample terrainSample = terrainSampler.sample(x, z);

        if (terrainSample.biomeId().equals("barren:canyon")
                || terrainSample.biomeId().equals("barren:canyon_floor")
                || terrainSample.biomeId().equals("barren:ravine")) {
            return null;
        }

        TerrainKind terrainKind = terrainSample.terrainKind();

        double habitatStrength = habitatStrengthAt(x, z);
        double requiredStrength = requiredHabitatStrength(terrainKind);

        // Offsets 0, 50, 75 and 125 are added below; all are under the 200 spacing, so rolls for
        // different indices in one cell never share a selection salt.
        long selectionSalt = 5000L + candidateIndex * 200L;

        DecorationKind kind;

        if (habitatStrength < requiredStrength) {
            // roll is in [0, 1), so a sparseBackgroundChance of 0 rejects every weak-habitat
            // candidate and 1 or more accepts all.
            double backgroundPresenceRoll = randomUnit(cellX, cellZ, selectionSalt + 50L);

            if (backgroundPresenceRoll >= settings.sparseBackgroundChance()) {
                return null;
            }

            double backgroundKindRoll = randomUnit(cellX, cellZ, selectionSalt + 75L);
            kind = selectSparseBackgroundKind(backgroundKindRoll);
        } else {
            double kindRoll = randomUnit(cellX, cellZ, selectionSalt);
            kind = selectKind(terrainKind, kindRoll);
        }

        // The boulder roll happens on both paths after the kind is chosen, so it can replace any
        // kind, including a palm grove.
        double boulderRoll = randomUnit(cellX, cellZ, selectionSalt + 125L);

        if (boulderRoll < boulderChanceFor(terrainKind)) {
            kind = DecorationKind.BOULDER_CLUSTER;
        }

        // Slope is checked against the final kind, so a boulder override is judged by the boulder
        // limit.
        int localSlope = calculateLocalSlope(x, z, terrainSample.surfaceHeight());

        if (localSlope > maximumSlopeFor(kind, terrainKind)) {
            return null;
        }

        // Unlike the rolls, which hash cell coordinates, the placement seed hashes the block
        // position.
        long placementSeed = coordinateSeed(x, z, 9000L + candidateIndex);

        return new DecorationCandidate(
                x,
                terrainSample.surfaceHeight(),
                z,
                kind,
                terrainKind,
                placementSeed,
                habitatStrength,
                localSlope
        );
    }

    /**
     * Each valueNoise result lies in [-1, 1]. They are weighted 0.74/0.26 and mapped to [0, 1].
     * For example, broad 0.2 and detail -0.5 give 0.148 - 0.13 = 0.018, which maps to 0.509.
     */
    private double habitatStrengthAt(int x, int z) {
        double broad = valueNoise(x, z, settings.broadHabitatScale(), 20000L);
        double detail = valueNoise(x, z, settings.detailHabitatScale(), 20100L);

        double combined = broad * 0.74 + detail * 0.26;

        return clamp(combined * 0.5 + 0.5, 0.0, 1.0);
    }

    /**
     * A higher threshold sends more candidates to the sparse background path. As with every switch
     * on TerrainKind here, there is no default, so a new constant must be added to each of these
     * switches or they fail to compile.
     */
    private static double requiredHabitatStrength(TerrainKind terrainKind) {
        return switch (terrainKind) {
            case DRY_BASIN -> 0.36;
            case FLAT_DESERT -> 0.48;
            case TORN_FLATS -> 0.52;
            case ROCKY_BARRENS -> 0.40;
            case DUNE_SLACK -> 0.48;
            case WIND_SCOURED_FLATS -> 0.61;
            case DUNE_FIELD -> 0.68;
        };
    }

    /**
     * Each table checks rising cumulative thresholds against a roll in [0, 1).
     */
    private static DecorationKind selectKind(TerrainKind terrainKind, double roll) {
        return switch (terrainKind) {
            case DRY_BASIN -> selectDryBasinKind(roll);
            case FLAT_DESERT, DUNE_SLACK -> selectDesertFlatsKind(roll);
            case TORN_FLATS -> selectTornFlatsKind(roll);
            case ROCKY_BARRENS -> selectRockyBarrensKind(roll);
            case WIND_SCOURED_FLATS -> selectWindScouredKind(roll);
            case DUNE_FIELD -> selectDuneKind(roll);
        };
    }

    /**
     * The split is 38% dead bush, 37% dry grass and 25% stone; a roll of 0.5 gives dry grass.
     */
    private static DecorationKind selectSparseBackgroundKind(double roll) {
        if (roll < 0.38) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        if (roll < 0.75) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        return DecorationKind.STONE_CLUSTER;
    }

    /**
     * This is the only kind table that can yield a palm grove, at 3.5%.
     */
    private static DecorationKind selectDryBasinKind(double roll) {
        if (roll < 0.035) {
            return DecorationKind.PALM_GROVE;
        }

        if (roll < 0.39) {
            return DecorationKind.SHRUB_CLUSTER;
        }

        if (roll < 0.61) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.76) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.89) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.97) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.DRIFTWOOD_CLUSTER;
    }

    /**
     * Used for both FLAT_DESERT and DUNE_SLACK.
     */
    private static DecorationKind selectDesertFlatsKind(double roll) {
        if (roll < 0.30) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.53) {
            return DecorationKind.SHRUB_CLUSTER;
        }

        if (roll < 0.73) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.88) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.96) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.DRIFTWOOD_CLUSTER;
    }

    private static DecorationKind selectWindScouredKind(double roll) {
        if (roll < 0.45) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.66) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.85) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.94) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.DRIFTWOOD_CLUSTER;
    }

    private static DecorationKind selectTornFlatsKind(double roll) {
        if (roll < 0.34) {
            return DecorationKind.SHRUB_CLUSTER;
        }

        if (roll < 0.61) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.75) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.89) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.96) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.DRIFTWOOD_CLUSTER;
    }

    private static DecorationKind selectRockyBarrensKind(double roll) {
        if (roll < 0.53) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.68) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.78) {
            return DecorationKind.SHRUB_CLUSTER;
        }

        if (roll < 0.90) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.96) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.DRIFTWOOD_CLUSTER;
    }

    /**
     * Stone comes from two bands, 0.46 to 0.63 and 0.93 and above, 24% in total; a roll of 0.95
     * gives stone.
     */
    private static DecorationKind selectDuneKind(double roll) {
        if (roll < 0.24) {
            return DecorationKind.DRIFTWOOD_CLUSTER;
        }

        if (roll < 0.46) {
            return DecorationKind.DRY_GRASS_CLUSTER;
        }

        if (roll < 0.63) {
            return DecorationKind.STONE_CLUSTER;
        }

        if (roll < 0.86) {
            return DecorationKind.CACTUS_CLUSTER;
        }

        if (roll < 0.93) {
            return DecorationKind.DEAD_BUSH_CLUSTER;
        }

        return DecorationKind.STONE_CLUSTER;
    }

    private double boulderChanceFor(TerrainKind terrainKind) {
        return switch (terrainKind) {
            case DRY_BASIN -> settings.dryBasinBoulderChance();
            case FLAT_DESERT, DUNE_SLACK -> settings.desertFlatsBoulderChance();
            case TORN_FLATS -> settings.tornFlatsBoulderChance();
            case ROCKY_BARRENS -> settings.rockyBarrensBoulderChance();
            case WIND_SCOURED_FLATS -> settings.windScouredBoulderChance();
            case DUNE_FIELD -> settings.duneFieldBoulderChance();
        };
    }

    /**
     * Slope is the largest absolute height difference to the neighbours three blocks north, south,
     * west and east. These can lie outside the chunk, since the sampler is queried directly. For
     * example, centre 70 with neighbours 72, 69, 75 and 70 gives 5.
     */
    private int calculateLocalSlope(int x, int z, int centerHeight) {
        int northHeight = terrainSampler.sample(x, z - SLOPE_SAMPLE_DISTANCE).surfaceHeight();
        int southHeight = terrainSampler.sample(x, z + SLOPE_SAMPLE_DISTANCE).surfaceHeight();
        int westHeight = terrainSampler.sample(x - SLOPE_SAMPLE_DISTANCE, z).surfaceHeight();
        int eastHeight = terrainSampler.sample(x + SLOPE_SAMPLE_DISTANCE, z).surfaceHeight();

        int maximumDifference = 0;

        maximumDifference = Math.max(maximumDifference, Math.abs(northHeight - centerHeight));
        maximumDifference = Math.max(maximumDifference, Math.abs(southHeight - centerHeight));
        maximumDifference = Math.max(maximumDifference, Math.abs(westHeight - centerHeight));
        maximumDifference = Math.max(maximumDifference, Math.abs(eastHeight - centerHeight));

        return maximumDifference;
    }

    /**
     * Rocky barrens uses looser limits. A cactus on slope 4 passes there (4 is not above 4) but
     * fails elsewhere (limit 3).
     */
    private static int maximumSlopeFor(DecorationKind kind, TerrainKind terrainKind) {
        if (terrainKind == TerrainKind.ROCKY_BARRENS) {
            return switch (kind) {
                case STONE_CLUSTER -> 14;
                case BOULDER_CLUSTER -> 10;
                case DRY_GRASS_CLUSTER -> 8;
                case SHRUB_CLUSTER, DRIFTWOOD_CLUSTER, DEAD_BUSH_CLUSTER -> 6;
                case CACTUS_CLUSTER -> 4;
                case PALM_GROVE -> 2;
            };
        }

        return switch (kind) {
            case STONE_CLUSTER -> 6;
            case BOULDER_CLUSTER, DRY_GRASS_CLUSTER, SHRUB_CLUSTER, DEAD_BUSH_CLUSTER -> 4;
            case DRIFTWOOD_CLUSTER, CACTUS_CLUSTER -> 3;
            case PALM_GROVE -> 2;
        };
    }

    /**
     * Places random signed values on a lattice spaced scale blocks apart and blends the four
     * surrounding corners with smootherStep weights. For example, x 30 with scale 16 gives scaled
     * 1.875, lattice cell 1 and local offset 0.875.
     */
    private double valueNoise(double x, double z, double scale, long salt) {
        double scaledX = x / scale;
        double scaledZ = z / scale;

        // floor rather than a cast, so negative coordinates map to the lower lattice cell.
        int cellX = (int) Math.floor(scaledX);
        int cellZ = (int) Math.floor(scaledZ);

        double localX = scaledX - cellX;
        double localZ = scaledZ - cellZ;

        double smoothX = smootherStep(localX);
        double smoothZ = smootherStep(localZ);

        double bottomLeft = randomSigned(cellX, cellZ, salt);
        double bottomRight = randomSigned(cellX + 1, cellZ, salt);
        double topLeft = randomSigned(cellX, cellZ + 1, salt);
        double topRight = randomSigned(cellX + 1, cellZ + 1, salt);

        double bottom = lerp(bottomLeft, bottomRight, smoothX);
        double top = lerp(topLeft, topRight, smoothX);

        return lerp(bottom, top, smoothZ);
    }

    /**
     * Returns 0..bound-1 because randomUnit stays below 1.
     */
    private int randomInteger(int x, int z, long salt, int bound) {
        return (int) Math.floor(randomUnit(x, z, salt) * bound);
    }

    private double randomSigned(int x, int z, long salt) {
        return randomUnit(x, z, salt) * 2.0 - 1.0;
    }

    /**
     * Using 53 bits matches a double's significand, so each value converts exactly and 1.0 is
     * never reached.
     */
    private double randomUnit(int x, int z, long salt) {
        long value = coordinateSeed(x, z, salt);

        // Low 53 bits mapped onto [0, 1).
        return (value & 0x1fffffffffffffL) / (double) (1L << 53);
    }

    /**
     * Each input is spread by a large multiplier and XORed into the seed, and long overflow simply
     * wraps. mix then scrambles the bits so neighbouring coordinates give unrelated values.
     */
    private long coordinateSeed(int x, int z, long salt) {
        long value = worldSeed;

        value ^= (long) x * 341873128712L;
        value ^= (long) z * 132897987541L;
        value ^= salt * 42317861L;

        return mix(value);
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * This is 6t^5 - 15t^4 + 10t^3. Its first and second derivatives are zero at 0 and 1, so the
     * noise has no creases at lattice lines; 0.5 maps to 0.5.
     */
    private static double smootherStep(double value) {
        double clamped = clamp(value, 0.0, 1.0);

        return clamped * clamped * clamped * (clamped * (clamped * 6.0 - 15.0) + 10.0);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Shift-xor-multiply rounds spread every input bit across the whole result.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;

        return value ^ (value >>> 31);
    }
}

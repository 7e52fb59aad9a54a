/*
 * Computes a terrain sample for one block column at x/z: surface height, biome and sub-biome ids,
 * and the canyon and ravine measurements reported with them. sample first checks a per-thread
 * direct-mapped cache. On a miss it blends desert heights from a BiomeSelection, then overlays
 * canyon floor, rock mass, foothills and minor masses when a canyon owner lies within 2100 blocks,
 * and finally lets a ravine reshape the surface. All field objects are built once in the
 * constructor from one seed and config. The reported TerrainKind stays the desert's dominant kind
 * even where canyon or ravine rules override the biome ids.
 */
package net.pridevan.barren.worldgen.terrain;

import java.util.Optional;

import net.pridevan.barren.worldgen.biome.BiomeSelection;
import net.pridevan.barren.worldgen.biome.DesertBiomeField;
import net.pridevan.barren.worldgen.biome.DuneSubBiomePlanner;
import net.pridevan.barren.worldgen.canyon.CanyonFallenChunkField;
import net.pridevan.barren.worldgen.canyon.CanyonFloorField;
import net.pridevan.barren.worldgen.canyon.CanyonFootPillarField;
import net.pridevan.barren.worldgen.canyon.CanyonFoothillField;
import net.pridevan.barren.worldgen.canyon.CanyonGeometryField;
import net.pridevan.barren.worldgen.canyon.CanyonGrassPatchField;
import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonMinorMassField;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonTerrainTerritoryField;
import net.pridevan.barren.worldgen.canyon.CanyonTerritoryField;
import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.desert.DesertFlatsField;
import net.pridevan.barren.worldgen.desert.DryBasinField;
import net.pridevan.barren.worldgen.desert.DuneField;
import net.pridevan.barren.worldgen.desert.DuneSurfaceDetailField;
import net.pridevan.barren.worldgen.desert.InterduneField;
import net.pridevan.barren.worldgen.desert.RockyBarrensField;
import net.pridevan.barren.worldgen.desert.TornFlatsField;
import net.pridevan.barren.worldgen.desert.WindScouredFlatsField;
import net.pridevan.barren.worldgen.ravine.CanyonRavineQuery;
import net.pridevan.barren.worldgen.ravine.CanyonRavineSurfaceField;
import net.pridevan.barren.worldgen.region.RegionDescriptor;
import net.pridevan.barren.worldgen.region.RegionPlanner;

public final class TerrainSampler {
    /**
     * Must stay a power of two, because sample picks a slot with a mask of SAMPLE_CACHE_SIZE - 1;
     * 2048 means the low 11 bits of the mixed key choose the slot.
     */
    private static final int SAMPLE_CACHE_SIZE = 2048;
    /**
     * Each thread gets its own array, so lookups need no locking. A slot is simply overwritten
     * when another coordinate maps to it, and nothing else ever evicts entries.
     */
    private final ThreadLocal<SampleEntry[]> recentSamples =
            ThreadLocal.withInitial(() -> new SampleEntry[SAMPLE_CACHE_SIZE]);

    private final RegionPlanner regionPlanner;
    private final DesertBiomeField desertBiomeField;
    private final DuneSubBiomePlanner duneSubBiomePlanner;
    private final DuneField duneField;
    private final DuneSurfaceDetailField duneSurfaceDetailField;
    private final InterduneField interduneField;
    private final DesertFlatsField desertFlatsField;
    private final WindScouredFlatsField windScouredFlatsField;
    private final DryBasinField dryBasinField;
    private final TornFlatsField tornFlatsField;
    private final RockyBarrensField rockyBarrensField;
    private final BarrenWorldgenConfig config;
    /**
     * Read once from the general config; every per-kind height offset and the canyon floor offset
     * are added on top of this base.
     */
    private final double desertBaseHeight;
    private final CanyonOwnerPlanner canyonOwnerPlanner;
    private final CanyonLayoutPlanner canyonLayoutPlanner;
    private final CanyonTerritoryField canyonTerritoryField;
    private final CanyonGeometryField canyonGeometryField;
    private final CanyonFloorField canyonFloorField;
    private final CanyonFoothillField canyonFoothillField;
    private final CanyonFallenChunkField canyonFallenChunkField;
    private final CanyonFootPillarField canyonFootPillarField;
    private final CanyonMinorMassField canyonMinorMassField;
    private final CanyonTerrainTerritoryField canyonTerrainTerritoryField;
    private final CanyonGrassPatchField canyonGrassPatchField;
    private final CanyonRavineQuery canyonRavineQuery;
    private final CanyonRavineSurfaceField canyonRavineSurfaceField;

    /**
     * Uses seed 0 and the default configuration.
     */
    public TerrainSampler() {
        this(0L, BarrenConfigDefaults.create());
    }

    /**
     * Uses the given seed with the default configuration.
     */
    public TerrainSampler(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create());
    }

    /**
     * Rejects a null config before any field is built. The seed goes to the fields that take one,
     * while the others are built from config alone or with no arguments.
     */
    public TerrainSampler(long worldSeed, BarrenWorldgenConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Barren worldgen configuration must not be null.");
        }
        this.config = config;
        this.desertBaseHeight = config.general().desertBaseHeight();
        this.regionPlanner = new RegionPlanner(config.general());
        this.desertBiomeField = new DesertBiomeField(worldSeed, config.biomes());
        this.duneSubBiomePlanner = new DuneSubBiomePlanner();
        this.duneField = new DuneField(worldSeed, config.biomes().duneFields(), config.advanced());
        this.duneSurfaceDetailField = new DuneSurfaceDetailField(worldSeed, config.biomes().duneFields().surfaceDetail());
        this.interduneField = new InterduneField(worldSeed, config.biomes().duneFields());
        this.desertFlatsField = new DesertFlatsField(worldSeed, config.biomes().desertFlats());
        this.windScouredFlatsField = new WindScouredFlatsField(worldSeed, config.biomes().windScouredFlats());
        this.dryBasinField = new DryBasinField(worldSeed, config.biomes().dryBasins());
        this.tornFlatsField = new TornFlatsField(worldSeed, config.biomes().tornFlats());
        this.rockyBarrensField = new RockyBarrensField(worldSeed, config.biomes().rockyBarrens());
        this.canyonOwnerPlanner = new CanyonOwnerPlanner(worldSeed, config.biomes().canyons());
        this.canyonLayoutPlanner = new CanyonLayoutPlanner(config.biomes().canyons());
        this.canyonTerritoryField = new CanyonTerritoryField();
        this.canyonGeometryField = new CanyonGeometryField(config.biomes().canyons());
        this.canyonFloorField = new CanyonFloorField(worldSeed);
        this.canyonFoothillField = new CanyonFoothillField();
        this.canyonFallenChunkField = new CanyonFallenChunkField();
        this.canyonFootPillarField = new CanyonFootPillarField();
        this.canyonMinorMassField = new CanyonMinorMassField();
        this.canyonTerrainTerritoryField = new CanyonTerrainTerritoryField();
        this.canyonGrassPatchField = new CanyonGrassPatchField();
        this.canyonRavineQuery = new CanyonRavineQuery(worldSeed, config.biomes().canyons());
        this.canyonRavineSurfaceField = new CanyonRavineSurfaceField(worldSeed, config.biomes().canyons());
    }

    /**
     * Returns the cached sample when the slot holds the same packed key. Otherwise it computes a
     * desert height and ids, applies the canyon pass only when an owner is found and the ravine
     * pass only when the ravine is active, then stores the result in the slot. Later steps read
     * the values earlier steps wrote, so their order matters.
     */
    public TerrainSample sample(int x, int z) {
        // Per-thread direct-mapped cache keyed by the packed block coordinates.
        long encoded = ((long) x << 32) | (z & 0xFFFFFFFFL);
        // z is masked to 32 unsigned bits before packing so a negative z does not sign-extend over
        // x; for example, x=1, z=-1 packs to 0x00000001FFFFFFFF.
        int index = (int) mixCacheKey(encoded) & (SAMPLE_CACHE_SIZE - 1);
        SampleEntry[] cache = recentSamples.get();
        SampleEntry cached = cache[index];
        // The full 64-bit key is compared, so two coordinates sharing a slot never return each
        // other's sample.
        if (cached != null && cached.key() == encoded) {
            return cached.sample();
        }
        RegionDescriptor region = regionPlanner.regionAt(x, z);
        BiomeSelection biomeSelection = desertBiomeField.select(x, z);

        // With no owner within 2100 blocks, canyonDistance becomes negative infinity, which fails
        // every canyon threshold below; the ravine-biome test, which needs it below -55, then
        // always passes.
        Optional<CanyonOwnerPlanner.CanyonOwner> canyonOwner =
                canyonOwnerPlanner.findNearest(x, z, 2100);
        double canyonDistance = canyonOwner
                .map(owner -> canyonTerritoryField.signedDistance(owner, x, z))
                .orElse(Double.NEGATIVE_INFINITY);
        CanyonRavineQuery.RavineSample ravine = canyonRavineQuery.sample(x, z);
        // Taking the minimum lets either the canyon territory or the ravine fade dunes out. This
        // presence scales dune height and dune surface detail inside the height blend.
        double duneEdgePresence = Math.min(
                canyonTerrainTerritoryField.dunePresence(canyonDistance),
                canyonTerrainTerritoryField.ravineDunePresence(ravine.signedDistance(), ravine.entryBlend()));
        int surfaceHeight = calculateBlendedSurfaceHeight(biomeSelection, x, z, duneEdgePresence);
        // Ids are first derived from the dominant desert kind; the canyon and ravine passes may
        // overwrite them later.
        TerrainKind terrainKind = dominantTerrainFor(biomeSelection);
        String biomeId = biomeIdFor(terrainKind);
        String subBiomeId = subBiomeIdFor(terrainKind, x, z);
        // These defaults are the neutral values reported for columns that no canyon or ravine
        // reaches.
        int canyonGrassPatch = 0;
        double canyonCorridorCenterDistance = Double.POSITIVE_INFINITY;
        double canyonWallSignedDistance = Double.NEGATIVE_INFINITY;
        int canyonFloorY = 0;
        double canyonMassTopY = 0.0D;
        double canyonMassInfluence = 0.0D;
        double canyonMinorMassHeight = 0.0D;
        boolean canyonMainMassVisible = false;
        double canyonMinorMassPeakHeight = 0.0D;
        double ravineWallSignedDistance = Double.NEGATIVE_INFINITY;
        double ravineHalfWidth = 0.0D;
        double ravineAlongDistance = 0.0D;
        double ravineEntryBlend = 0.0D;

        if (canyonOwner.isPresent()) {
            CanyonOwnerPlanner.CanyonOwner owner = canyonOwner.get();
            // Non-negative signed distance counts as inside the canyon; the band from -55 up to 0
            // is labelled as transition.
            if (canyonDistance >= 0.0D) {
                biomeId = "barren:canyon_floor";
                subBiomeId = "canyon_floor";
            } else if (canyonDistance >= -55.0D) {
                biomeId = "barren:canyon_floor";
                subBiomeId = "canyon_transition";
            }

            // Starts from the already rounded desert height and pulls it toward the seeded canyon
            // floor by the territory weight.
            double terrainHeight = surfaceHeight;
            double floorWeight = canyonTerrainTerritoryField.canyonFloorWeight(canyonDistance);
            if (floorWeight > 0.0D) {
                double floorHeight = desertBaseHeight + canyonFloorField.sample(owner, x, z);
                terrainHeight = lerp(terrainHeight, floorHeight, floorWeight);
            }
            if (canyonDistance >= 0.0D) {
                // The rise grows smoothly over the first 80 blocks inside; at distance 40,
                // smoothStep gives 0.5, so half of floorRise is added.
                terrainHeight += config.biomes().canyons().floorRise() * smoothStep(0.0D, 80.0D, canyonDistance);
            }

            // Rock geometry and the minor features are evaluated only within 90 blocks outside the
            // canyon edge, or anywhere inside it.
            if (canyonDistance >= -90.0D) {
                CanyonLayoutPlanner.CanyonPlan plan = canyonLayoutPlanner.planFor(owner);
                CanyonGeometryField.GeometrySample rock = canyonGeometryField.sample(
                        plan, x, z, terrainHeight);
                double foothills = canyonFoothillField.sample(
                        owner.seed(), x, z, rock.wallSignedDistance(), rock.corridorCenterDistance(), canyonDistance);
                double fallenChunks = canyonFallenChunkField.sample(
                        owner.seed(), x, z, rock.wallSignedDistance(), rock.corridorCenterDistance(), canyonDistance);
                double footPillars = canyonFootPillarField.sample(
                        owner, plan, x, z, rock.corridorCenterDistance(), canyonDistance);
                canyonMinorMassHeight = footPillars;
                canyonMinorMassPeakHeight = footPillars;
                // The combined foothill, fallen-chunk and pillar height is capped at 50 blocks.
                double minorHeight = Math.min(50.0D, foothills + fallenChunks + footPillars);
                canyonFloorY = (int) Math.round(terrainHeight);
                canyonMassTopY = rock.summitY();
                canyonWallSignedDistance = rock.wallSignedDistance();
                canyonCorridorCenterDistance = rock.corridorCenterDistance();
                canyonMassInfluence = rock.massInfluence();
                // The main mass counts as visible only when its influence exceeds 0.08 and its
                // surface clears the floor plus minor features by more than half a block.
                canyonMainMassVisible = rock.massInfluence() > 0.08D
                        && rock.surfaceY() > terrainHeight + minorHeight + 0.5D;
                // Taking the maximum means the rock surface can raise the column but never lower
                // it.
                terrainHeight = Math.max(terrainHeight + minorHeight, rock.surfaceY());
                if (canyonMainMassVisible && rock.massInfluence() > 0.5D) {
                    biomeId = "barren:canyon";
                    subBiomeId = "canyon_mass";
                }
                if (canyonDistance >= -90.0D) {
                    CanyonMinorMassField.MinorMassSample minorMass = canyonMinorMassField
                            .sampleDetailed(owner, plan, x, z);
                    // The weight is 0 at -85 or further out and 1 from -65 inward; at -75 it is
                    // 0.5, so half the minor-mass height is added on top, even over rock.
                    double minorWeight = smoothStep(-85.0D, -65.0D, canyonDistance);
                    double weightedMinorHeight = minorMass.height() * minorWeight;
                    canyonMinorMassHeight += weightedMinorHeight;
                    canyonMinorMassPeakHeight = Math.max(
                            canyonMinorMassPeakHeight, minorMass.peakHeight() * minorWeight);
                    terrainHeight += weightedMinorHeight;
                }
            }
            // Grass fades in from 110 blocks outside the edge to full strength at the edge.
            canyonGrassPatch = canyonGrassPatchField.sample(
                    owner,
                    x,
                    z,
                    smoothStep(-110.0D, 0.0D, canyonDistance),
                    canyonDistance >= 0.0D,
                    canyonCorridorCenterDistance,
                    canyonMassInfluence);
            // No grass is placed where the main mass shows or minor masses stand higher than 2.5
            // blocks.
            if (canyonMainMassVisible || canyonMinorMassHeight > 2.5D) {
                canyonGrassPatch = 0;
            }

            // Rounding happens once here, after all canyon contributions have been summed in
            // double precision.
            surfaceHeight = (int) Math.round(terrainHeight);
        }

        // The ravine pass runs whether or not a canyon owner was found, and it reshapes the height
        // the canyon pass already produced.
        if (ravine.entryBlend() > 0.0D || ravine.descentStrength() > 0.0D) {
            ravineWallSignedDistance = ravine.signedDistance();
            ravineHalfWidth = ravine.localHalfWidth();
            ravineAlongDistance = ravine.alongDistance();
            ravineEntryBlend = ravine.entryBlend();
            surfaceHeight = (int) Math.round(canyonRavineSurfaceField.surfaceHeight(
                    ravine, x, z, surfaceHeight, desertBaseHeight));
            // Ravine ids apply only beyond the canyon transition band, so canyon ids win near
            // canyons. Distance 3 or more counts as floor, and -20 up to 3 counts as bank.
            if (canyonDistance < -55.0D
                    && ravine.signedDistance() >= -20.0D) {
                biomeId = "barren:ravine";
                subBiomeId = ravine.signedDistance() >= 3.0D ? "ravine_floor" : "ravine_bank";
            }
            // At half entry blend or more, the canyon measurements are reset to their defaults.
            // canyonDistance and the grass patch keep their values.
            if (ravine.entryBlend() >= 0.50D) {
                canyonCorridorCenterDistance = Double.POSITIVE_INFINITY;
                canyonWallSignedDistance = Double.NEGATIVE_INFINITY;
                canyonFloorY = 0;
                canyonMassTopY = 0.0D;
                canyonMassInfluence = 0.0D;
                canyonMinorMassHeight = 0.0D;
                canyonMainMassVisible = false;
                canyonMinorMassPeakHeight = 0.0D;
            }
        }

        TerrainSample result = new TerrainSample(
                x,
                z,
                region.id(),
                biomeId,
                subBiomeId,
                terrainKind,
                surfaceHeight,
                canyonGrassPatch,
                canyonCorridorCenterDistance,
                canyonWallSignedDistance,
                canyonFloorY,
                canyonMassTopY,
                canyonMassInfluence,
                canyonMinorMassHeight,
                canyonMainMassVisible,
                canyonMinorMassPeakHeight,
                ravineWallSignedDistance,
                ravineAlongDistance,
                ravineEntryBlend,
                canyonDistance,
                ravineHalfWidth);
        // Overwrites whatever entry held this slot.
        cache[index] = new SampleEntry(encoded, result);
        return result;
    }

    // SplitMix64 finalizer to spread packed coordinates across cache slots.
    private static long mixCacheKey(long value) {
        // Without mixing, the mask would keep only the low bits of z, so every x along the same z
        // would share one slot.
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return value;
    }

    /**
     * Keeps the packed key next to the sample so a lookup can confirm the slot holds this
     * coordinate.
     */
    private record SampleEntry(long key, TerrainSample sample) {
    }

    /**
     * Lerps primary toward secondary, then toward each overlay in turn. An overlay's height is
     * computed only when its weight is positive, which saves field samples. The result is rounded
     * to a whole block.
     */
    private int calculateBlendedSurfaceHeight(BiomeSelection biomeSelection, int blockX, int blockZ,
                                             double duneEdgePresence) {
        double primaryHeight = calculateTerrainHeight(
                biomeSelection.primary(),
                blockX,
                blockZ,
                duneEdgePresence);
        double secondaryHeight = calculateTerrainHeight(
                biomeSelection.secondary(),
                blockX,
                blockZ,
                duneEdgePresence);

        double blendedHeight = lerp(primaryHeight, secondaryHeight, biomeSelection.secondaryWeight());
        if (biomeSelection.firstOverlayWeight() > 0.0D) {
            double firstOverlayHeight = calculateTerrainHeight(
                    biomeSelection.firstOverlay(),
                    blockX,
                    blockZ,
                    duneEdgePresence);
            blendedHeight = lerp(blendedHeight, firstOverlayHeight, biomeSelection.firstOverlayWeight());
        }
        if (biomeSelection.secondOverlayWeight() > 0.0D) {
            double secondOverlayHeight = calculateTerrainHeight(
                    biomeSelection.secondOverlay(),
                    blockX,
                    blockZ,
                    duneEdgePresence);
            blendedHeight = lerp(blendedHeight, secondOverlayHeight, biomeSelection.secondOverlayWeight());
        }

        return (int) Math.round(blendedHeight);
    }

    /**
     * Each weight is the share that kind ends up with in the sequential blend above. For example,
     * with secondary 0.3, first overlay 0.5 and second 0: base is 0.5, primary 0.35, secondary
     * 0.15 and first overlay 0.5, so the first overlay wins. Comparisons are strict, so ties keep
     * the earlier kind.
     */
    private TerrainKind dominantTerrainFor(BiomeSelection biomeSelection) {
        double firstWeight = biomeSelection.firstOverlayWeight();
        double secondWeight = biomeSelection.secondOverlayWeight();
        double baseWeight = (1.0D - firstWeight) * (1.0D - secondWeight);

        double primaryWeight = baseWeight * (1.0D - biomeSelection.secondaryWeight());
        double secondaryWeight = baseWeight * biomeSelection.secondaryWeight();
        double firstOverlayWeight = firstWeight * (1.0D - secondWeight);
        double secondOverlayWeight = secondWeight;

        TerrainKind dominantTerrain = biomeSelection.primary();
        double dominantWeight = primaryWeight;
        if (secondaryWeight > dominantWeight) {
            dominantTerrain = biomeSelection.secondary();
            dominantWeight = secondaryWeight;
        }
        if (firstOverlayWeight > dominantWeight) {
            dominantTerrain = biomeSelection.firstOverlay();
            dominantWeight = firstOverlayWeight;
        }
        if (secondOverlayWeight > dominantWeight) {
            dominantTerrain = biomeSelection.secondOverlay();
        }
        return dominantTerrain;
    }

    /**
     * The switch covers every TerrainKind; a new kind needs a case here and in both id switches.
     */
    private double calculateTerrainHeight(TerrainKind terrainKind, int blockX, int blockZ,
                                          double duneEdgePresence) {
        return switch (terrainKind) {
            case DUNE_FIELD -> calculateDuneTerrainHeight(blockX, blockZ, duneEdgePresence);
            case FLAT_DESERT, DUNE_SLACK -> calculateFlatsTerrainHeight(blockX, blockZ);
            case WIND_SCOURED_FLATS -> calculateWindScouredTerrainHeight(blockX, blockZ);
            case DRY_BASIN -> calculateDryBasinTerrainHeight(blockX, blockZ);
            case TORN_FLATS -> calculateTornFlatsTerrainHeight(blockX, blockZ);
            case ROCKY_BARRENS -> calculateRockyBarrensTerrainHeight(blockX, blockZ);
        };
    }

    /**
     * floorInfluence is 1 while the dune height is 1 or less and 0 from 8 up, so interdune floor
     * variation fades under tall dunes; at a dune height of 4.5 it is 0.5.
     */
    private double calculateDuneTerrainHeight(int blockX, int blockZ, double duneEdgePresence) {
        DuneField.DuneSample duneSample = duneField.sample(blockX, blockZ);
        double duneHeight = duneSample.height() * duneEdgePresence;
        double floorVariation = interduneField.sampleHeight(blockX, blockZ);
        double floorInfluence = 1.0D - smoothStep(1.0D, 8.0D, duneHeight);
        double rawSurfaceDetail = duneSurfaceDetailField.sampleHeight(blockX, blockZ);
        double surfaceDetail = rawSurfaceDetail * duneSample.surfaceDetailInfluence() * duneEdgePresence;

        return desertBaseHeight
                + duneHeight
                + floorVariation * floorInfluence
                + surfaceDetail;
    }

    /**
     * Flat desert and dune slack share this flats field.
     */
    private double calculateFlatsTerrainHeight(int blockX, int blockZ) {
        return desertBaseHeight + desertFlatsField.sampleHeight(blockX, blockZ);
    }

    private double calculateWindScouredTerrainHeight(int blockX, int blockZ) {
        return desertBaseHeight + windScouredFlatsField.sampleHeight(blockX, blockZ);
    }

    private double calculateDryBasinTerrainHeight(int blockX, int blockZ) {
        return desertBaseHeight + dryBasinField.sampleHeight(blockX, blockZ);
    }

    private double calculateTornFlatsTerrainHeight(int blockX, int blockZ) {
        return desertBaseHeight + tornFlatsField.sampleHeight(blockX, blockZ);
    }

    private double calculateRockyBarrensTerrainHeight(int blockX, int blockZ) {
        return desertBaseHeight + rockyBarrensField.sampleHeight(blockX, blockZ);
    }

    private String biomeIdFor(TerrainKind terrainKind) {
        return switch (terrainKind) {
            case DUNE_FIELD -> "dune_field";
            case FLAT_DESERT -> "desert_flats";
            case DUNE_SLACK -> "dune_slack";
            case WIND_SCOURED_FLATS -> "wind_scoured_flats";
            case DRY_BASIN -> "dry_basin";
            case TORN_FLATS -> "torn_flats";
            case ROCKY_BARRENS -> "rocky_barrens";
        };
    }

    /**
     * Only dune fields consult the planner; every other kind maps to a fixed id.
     */
    private String subBiomeIdFor(TerrainKind terrainKind, int x, int z) {
        return switch (terrainKind) {
            case DUNE_FIELD -> duneSubBiomePlanner.classify(x, z);
            case FLAT_DESERT -> "open_flats";
            case DUNE_SLACK -> "dune_slack";
            case WIND_SCOURED_FLATS -> "wind_scoured";
            case DRY_BASIN -> "basin_floor";
            case TORN_FLATS -> "eroded_flats";
            case ROCKY_BARRENS -> "rocky_outcrops";
        };
    }

    /**
     * Returns the instance passed to the constructor, or the defaults it created.
     */
    public BarrenWorldgenConfig config() {
        return config;
    }

    /**
     * Progress is not clamped: 0 gives start, 1 gives end, and values outside that range
     * extrapolate.
     */
    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Equal bounds act as a hard step that returns 1 from minimum upward. Otherwise it is the
     * cubic 3t²-2t³ over the clamped fraction, so t=0.25 gives 0.15625.
     */
    private static double smoothStep(double minimum, double maximum, double value) {
        if (minimum == maximum) {
            return value < minimum ? 0.0D : 1.0D;
        }
        double t = clamp((value - minimum) / (maximum - minimum), 0.0D, 1.0D);
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Assumes minimum is no greater than maximum.
     */
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}

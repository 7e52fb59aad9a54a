/*
 * Computes the dune-field height and a surface-detail visibility factor for each block column.
 * Coordinates are rotated into across-ridge and along-ridge axes and shifted by the shared sweep
 * offset. The shifted across position picks a window of neighbouring ridge indices. Each ridge's
 * descriptor comes from a bounded concurrent cache and yields an asymmetric crest profile scaled
 * by the ridge's height. The two strongest contributions are merged with a smooth maximum, and
 * their detail factors are blended by weight and then damped near crests. The cache map and its
 * insertion-order queue are shared state that every sample call reads and may trim.
 */
package net.pridevan.barren.worldgen.terrain;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;
import net.pridevan.barren.worldgen.desert.DuneCrestShiftField;
import net.pridevan.barren.worldgen.desert.DuneDescriptor;

/**
 * Samples the logical dune ridges that organize the dune-field biome.
 *
 * <p>The field estimates the nearest ridge in an across-ridge direction,
 * samples a small neighborhood of ridge descriptors, and smoothly blends strong
 * ridge contributions so adjacent ridges can intersect without hard patch-like
 * edges. The result is deterministic and depends only on the world seed,
 * settings and coordinates.</p>
 *
 * <p>Ridge descriptors are cached for reuse by nearby lookups. The cache is
 * bounded and safe for concurrent access.</p>
 */
public final class DuneField {
    private final long worldSeed;
    private final BarrenWorldgenConfig.DuneSettings settings;
    private final BarrenWorldgenConfig.AdvancedSettings advancedSettings;
    private final BarrenWorldgenConfig.DetailMaskSettings detailMask;
    /**
     * Unit vector of the configured dune direction, computed once and reused by both axis
     * projections.
     */
    private final double cosDirection;
    private final double sinDirection;
    private final DuneSweepField sweepField;
    private final DuneCrestShiftField crestShiftField;
    /**
     * Descriptors keyed by ridge index, created on first lookup. Entries may be evicted, so a
     * descriptor can be rebuilt later for the same index.
     */
    private final Map<Integer, DuneDescriptor> ridgeCache = new ConcurrentHashMap<>();
    /**
     * Records each created ridge in creation order so trimming evicts the oldest first. It can
     * hold pairs whose map entry is already gone; trimming passes over those.
     */
    private final Queue<CachedRidge> ridgeInsertionOrder = new ConcurrentLinkedQueue<>();

    /**
     * Full dune-field contribution and the surface-detail visibility permitted by
     * the dominant ridge field at this location.
     *
     * @param height raw dune centerline contribution
     * @param surfaceDetailInfluence visibility multiplier from 0 through 1
     */
    public record DuneSample(double height, double surfaceDetailInfluence) {
    }

    /**
     * Profile is 1 at the crest and 0 at either edge, and contribution is height times profile.
     * EMPTY stands for a point outside the ridge.
     */
    private record RidgeSample(double contribution, double profile, double detailInfluence) {
        private static final RidgeSample EMPTY = new RidgeSample(0.0, 0.0, 0.0);
    }

    /**
     * Pairs an index with the exact descriptor created for it, so eviction removes only that
     * mapping and not a later rebuild.
     */
    private record CachedRidge(int ridgeIndex, DuneDescriptor descriptor) {
    }

    /**
     * Uses the default dune settings and the default advanced settings.
     */
    public DuneField(long worldSeed) {
        this(
                worldSeed,
                BarrenConfigDefaults.create().biomes().duneFields(),
                BarrenConfigDefaults.create().advanced()
        );
    }

    public DuneField(long worldSeed, BarrenWorldgenConfig.DuneSettings settings) {
        this(worldSeed, settings, BarrenConfigDefaults.create().advanced());
    }

    /**
     * Rejects null settings and a cache bound below 1. The trig values and the sweep and
     * crest-shift fields are built once here and reused by every sample.
     */
    public DuneField(
            long worldSeed,
            BarrenWorldgenConfig.DuneSettings settings,
            BarrenWorldgenConfig.AdvancedSettings advancedSettings
    ) {
        if (settings == null) {
            throw new IllegalArgumentException("Dune settings must not be null.");
        }

        if (advancedSettings == null) {
            throw new IllegalArgumentException("Advanced settings must not be null.");
        }

        if (settings.detailMask() == null) {
            throw new IllegalArgumentException("Dune detail-mask settings must not be null.");
        }

        if (advancedSettings.maximumCachedDuneRidges() < 1) {
            throw new IllegalArgumentException("Maximum cached dune ridges must be positive.");
        }

        this.worldSeed = worldSeed;
        this.settings = settings;
        this.advancedSettings = advancedSettings;
        this.detailMask = settings.detailMask();

        double directionRadians = Math.toRadians(settings.directionDegrees());
        cosDirection = Math.cos(directionRadians);
        sinDirection = Math.sin(directionRadians);
        sweepField = new DuneSweepField(worldSeed, settings);
        crestShiftField = new DuneCrestShiftField(worldSeed, settings);
    }

    /**
     * When no ridge covers the point, both height and detail are 0. This is because EMPTY starts
     * as the strongest and only a positive contribution can replace it.
     */
    public DuneSample sample(int x, int z) {
        double alongDune = alongDunes(x, z);
        double acrossDune = acrossDunes(x, z);

        // Re-align directly to the locally swept ridge-center line.
        acrossDune -= sweepField.offsetAt(alongDune);

        // Floor keeps negative positions in the correct cell: acrossDune 250 with spacing 100
        // gives ridge 2, and -30 gives -1.
        int estimatedRidge = (int) Math.floor(acrossDune / settings.ridgeSpacing());

        RidgeSample strongest = RidgeSample.EMPTY;
        RidgeSample secondStrongest = RidgeSample.EMPTY;

        // Visits ridgeSearchRadius ridges on each side of the estimate, so radius 1 around ridge 2
        // samples ridges 1, 2 and 3. Only ridges in this window can contribute.
        for (
                int offset = -settings.ridgeSearchRadius();
                offset <= settings.ridgeSearchRadius();
                offset++
        ) {
            int ridgeIndex = estimatedRidge + offset;
            DuneDescriptor ridge = getRidge(ridgeIndex);
            RidgeSample ridgeSample = sampleRidge(ridge, alongDune, acrossDune);

            // Keeps the top two contributions. A value equal to the current strongest goes to the
            // second slot if it beats that slot.
            if (ridgeSample.contribution() > strongest.contribution()) {
                secondStrongest = strongest;
                strongest = ridgeSample;
            } else if (ridgeSample.contribution() > secondStrongest.contribution()) {
                secondStrongest = ridgeSample;
            }
        }

        // When the runner-up is negligible, the strongest ridge's height and detail pass through
        // unchanged and no smooth-maximum bump is added.
        if (secondStrongest.contribution() <= 0.01) {
            return new DuneSample(strongest.contribution(), strongest.detailInfluence());
        }

        double combinedHeight = smoothMaximum(
                strongest.contribution(),
                secondStrongest.contribution(),
                settings.intersectionSmoothing()
        );

        double totalContribution = strongest.contribution() + secondStrongest.contribution();
        // Weight of the weaker ridge in the detail blend. For example, contributions 6 and 2 give
        // 0.25, so detail is 0.75 of the strongest's plus 0.25 of the runner-up's.
        double secondWeight = totalContribution <= 0.0
                ? 0.0
                : secondStrongest.contribution() / totalContribution;

        double combinedDetailInfluence = lerp(
                strongest.detailInfluence(),
                secondStrongest.detailInfluence(),
                secondWeight
        );

        // Low-slope blends retain small-scale detail, while the dominant ridge's
        // crest region remains protected.
        double highestProfile = Math.max(strongest.profile(), secondStrongest.profile());
        // Uses the higher of the two profiles, so being near either crest suppresses detail even
        // where the weighted blend would allow it.
        double crestProtection = 1.0 - smoothStep(
                detailMask.crestStart(),
                detailMask.crestEnd(),
                highestProfile
        );

        combinedDetailInfluence *= crestProtection;

        return new DuneSample(
                combinedHeight,
                clamp(combinedDetailInfluence, 0.0, 1.0)
        );
    }

    /**
     * Runs the full sample and returns only its height.
     */
    public double sampleHeight(int x, int z) {
        return sample(x, z).height();
    }

    /**
     * Projection onto the dune direction vector; ridge indices step along this axis.
     */
    private double acrossDunes(int x, int z) {
        return x * cosDirection + z * sinDirection;
    }

    /**
     * Perpendicular axis, running along each ridge. Sweep, widths, height and crest shift all vary
     * with this coordinate.
     */
    private double alongDunes(int x, int z) {
        return -x * sinDirection + z * cosDirection;
    }

    /**
     * The left and right widths around a swept centre give the ridge's footprint. Points on or
     * beyond either boundary contribute nothing.
     */
    private RidgeSample sampleRidge(DuneDescriptor ridge, double alongDune, double acrossDune) {
        double ridgeCenter = ridge.ridgeIndex() * settings.ridgeSpacing()
                + ridge.horizontalOffset(alongDune);

        double leftWidth = ridge.leftWidthAt(alongDune);
        double rightWidth = ridge.rightWidthAt(alongDune);
        double leftBoundary = ridgeCenter - leftWidth;
        double rightBoundary = ridgeCenter + rightWidth;

        if (acrossDune <= leftBoundary || acrossDune >= rightBoundary) {
            return RidgeSample.EMPTY;
        }

        double crestShift = crestShiftField.shiftAt(alongDune);
        // Maps a crest shift of -1, 0 and 1 to blends of 0, 0.5 and 1. The blend picks the
        // reference width and the two slope exponents.
        double widthBlend = (crestShift + 1.0) * 0.5;
        double crestReferenceWidth = lerp(leftWidth, rightWidth, widthBlend);
        // Moves the crest off centre in the direction of the shift, by crestOffsetFraction of the
        // blended width.
        double crestPosition = ridgeCenter
                + crestShift * crestReferenceWidth * settings.crestOffsetFraction();

        // The exponents swap as the crest shifts. Blend 0 gives 2.4 on the left and 1.15 on the
        // right; blend 0.5 gives 1.775 on both sides.
        double leftExponent = lerp(2.4, 1.15, widthBlend);
        double rightExponent = lerp(1.15, 2.4, widthBlend);

        double profile;

        if (acrossDune < crestPosition) {
            double slopeWidth = crestPosition - leftBoundary;
            // Distance from the crest as a fraction of this slope's width. With the crest at 0,
            // left boundary -10 and acrossDune -5, the fraction is 0.5 and the profile is 0.5 to
            // the power leftExponent.
            double normalizedDistance = (crestPosition - acrossDune) / slopeWidth;

            normalizedDistance = clamp(normalizedDistance, 0.0, 1.0);
            profile = Math.pow(1.0 - normalizedDistance, leftExponent);
        } else {
            double slopeWidth = rightBoundary - crestPosition;
            double normalizedDistance = (acrossDune - crestPosition) / slopeWidth;

            normalizedDistance = clamp(normalizedDistance, 0.0, 1.0);
            profile = Math.pow(1.0 - normalizedDistance, rightExponent);
        }

        double ridgeHeight = ridge.heightAt(alongDune);
        double contribution = ridgeHeight * profile;
        // Detail depends on the profile alone, not the height, so low and tall ridges mask detail
        // at the same relative positions.
        double detailInfluence = calculateDetailInfluence(profile);

        return new RidgeSample(contribution, profile, detailInfluence);
    }

    /**
     * Detail is 0 below baseStart on the profile and reaches full strength by baseEnd. It then
     * fades out between crestStart and crestEnd, so with the bands in that order it peaks on
     * mid-slopes.
     */
    private double calculateDetailInfluence(double profile) {
        double baseFade = smoothStep(
                detailMask.baseStart(),
                detailMask.baseEnd(),
                profile
        );

        double crestFade = 1.0 - smoothStep(
                detailMask.crestStart(),
                detailMask.crestEnd(),
                profile
        );

        return clamp(baseFade * crestFade, 0.0, 1.0);
    }

    /**
     * Adds a bump when the two values lie within smoothingDistance of each other. For example, 10
     * and 8 with distance 4 give blend 0.5 and bump 0.25, so the result is 10.25. At a gap equal
     * to the distance the bump is 0, so the result meets the plain maximum without a step.
     */
    private static double smoothMaximum(
            double first,
            double second,
            double smoothingDistance
    ) {
        double difference = Math.abs(first - second);

        if (difference >= smoothingDistance) {
            return Math.max(first, second);
        }

        double blend = 1.0 - (difference / smoothingDistance);
        double smoothing = blend * blend * smoothingDistance * 0.25;

        return Math.max(first, second) + smoothing;
    }

    /**
     * The descriptor and its queue entry are created together inside computeIfAbsent, so each
     * created descriptor is queued once.
     */
    private DuneDescriptor getRidge(int ridgeIndex) {
        DuneDescriptor ridge = ridgeCache.computeIfAbsent(
                ridgeIndex,
                key -> {
                    DuneDescriptor created = new DuneDescriptor(worldSeed, key, settings);
                    ridgeInsertionOrder.offer(new CachedRidge(key, created));
                    return created;
                }
        );

        // Trimming runs on every lookup, cache hits included. It can evict the descriptor just
        // fetched, which the caller still holds.
        trimRidgeCache();

        return ridge;
    }

    /**
     * Enforce an approximate oldest-insertion bound on the ridge cache.
     *
     * <p>This does not claim strict least-recently-used ordering.</p>
     */
    private void trimRidgeCache() {
        int maximumSize = advancedSettings.maximumCachedDuneRidges();

        // Removal matches key and descriptor together, so a stale entry whose index was rebuilt
        // leaves the newer descriptor in place, and the loop polls again.
        while (ridgeCache.size() > maximumSize) {
            CachedRidge oldest = ridgeInsertionOrder.poll();

            // An empty queue ends trimming even if the map is still over the bound.
            if (oldest == null) {
                return;
            }

            ridgeCache.remove(oldest.ridgeIndex(), oldest.descriptor());
        }
    }

    public BarrenWorldgenConfig.DuneSettings settings() {
        return settings;
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Equal bounds give a hard step at that value. Otherwise the normalized input is eased by 3n²
     * - 2n³: halfway gives 0.5 and a quarter gives 0.15625.
     */
    private static double smoothStep(
            double minimum,
            double maximum,
            double value
    ) {
        if (minimum == maximum) {
            return value < minimum ? 0.0 : 1.0;
        }

        double normalized = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);
        return normalized * normalized * (3.0 - 2.0 * normalized);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}

/*
 * Computes dune terrain height and a surface-detail weight for one block column. The column is
 * turned into across-dune and along-dune coordinates from the configured direction. The across
 * coordinate is bent by a DuneSweepField offset, and each ridge near that position is evaluated as
 * an asymmetric profile. The two strongest ridges are merged with a rounded maximum. Ridge
 * descriptors are created per ridge index and kept in a concurrent cache, bounded by
 * maximumCachedDuneRidges and evicted oldest-created first, while the configuration fixed at
 * construction is only read by sample calls.
 */
package net.pridevan.barren.worldgen.desert;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

public final class DuneField {
	/**
	 * height is the merged ridge height; surfaceDetailInfluence is a weight in [0, 1] saying how
	 * much surface detail to apply there.
	 */
	public record DuneSample(double height, double surfaceDetailInfluence) {}
	private final long worldSeed;
	private final BarrenWorldgenConfig.DuneSettings settings;
	private final BarrenWorldgenConfig.AdvancedSettings advancedSettings;
	private final BarrenWorldgenConfig.DetailMaskSettings detailMask;
	private final double cosDirection;
	private final double sinDirection;
	private final DuneSweepField sweepField;
	private final DuneCrestShiftField crestShiftField;
	/**
	 * Ridge descriptors keyed by ridge index, shared by every sample call; entries leave only
	 * through trimRidgeCache.
	 */
	private final Map<Integer, DuneDescriptor> ridgeCache = new ConcurrentHashMap<>();
	/**
	 * Holds each descriptor in the order it was created, so trimming can evict the oldest first.
	 */
	private final Queue<CachedRidge> ridgeInsertionOrder = new ConcurrentLinkedQueue<>();
	/**
	 * Pairs the descriptor with its index so eviction removes the map entry only while it still
	 * holds that exact descriptor.
	 */
	private record CachedRidge(int ridgeIndex, DuneDescriptor descriptor) {}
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
		// The cache bound must be at least 1; with a lower bound, trimming would evict every
		// descriptor right after it was created.
		if (advancedSettings.maximumCachedDuneRidges() < 1) {
			throw new IllegalArgumentException("Maximum cached dune ridges must be positive.");
		}

		this.worldSeed = worldSeed;
		this.settings = settings;
		this.advancedSettings = advancedSettings;
		this.detailMask = settings.detailMask();

		// With 0 degrees, acrossDunes is x and alongDunes is z; with 90 degrees, acrossDunes is z
		// and alongDunes is -x.
		double directionRadians = Math.toRadians(settings.directionDegrees());

		this.cosDirection = Math.cos(directionRadians);
		this.sinDirection = Math.sin(directionRadians);
		this.sweepField = new DuneSweepField(worldSeed, settings);
		this.crestShiftField = new DuneCrestShiftField(worldSeed, settings);
	}
	public DuneSample sample(int x, int z) {
		double alongDune = alongDunes(x, z);
		double acrossDune = acrossDunes(x, z);
		acrossDune -= sweepField.offsetAt(alongDune);
		// Example: acrossDune 130 with ridgeSpacing 64 gives ridge 2, and a search radius of 1
		// then tests ridges 1, 2 and 3.
		int estimatedRidge = (int) Math.floor(acrossDune / settings.ridgeSpacing());
		RidgeSample strongest = RidgeSample.EMPTY;
		RidgeSample secondStrongest = RidgeSample.EMPTY;
		for (int offset = -settings.ridgeSearchRadius(); offset <= settings.ridgeSearchRadius(); offset++) {
			int ridgeIndex = estimatedRidge + offset;
			DuneDescriptor ridge = getRidge(ridgeIndex);
			RidgeSample ridgeSample = sampleRidge(ridge, alongDune, acrossDune);
			// Keeps the two largest contributions in one pass; a tie with the current strongest
			// goes to the second slot.
			if (ridgeSample.contribution() > strongest.contribution()) {
				secondStrongest = strongest;
				strongest = ridgeSample;
			} else if (ridgeSample.contribution() > secondStrongest.contribution()) {
				secondStrongest = ridgeSample;
			}
		}

		// When only one ridge really contributes, its height and detail weight are returned as
		// they are, with no merge and no crest protection.
		if (secondStrongest.contribution() <= 0.01) {
			return new DuneSample(
					strongest.contribution(),
					strongest.detailInfluence()
			);
		}

		// Where two ridges overlap, the rounded maximum avoids a sharp crease along the line where
		// they meet.
		double combinedHeight = smoothMaximum(
				strongest.contribution(),
				secondStrongest.contribution(),
				settings.intersectionSmoothing()
		);

		// The detail weight moves toward the second ridge by its share of the total, so equal
		// contributions give a 0.5 blend; the zero check guards the division.
		double totalContribution = strongest.contribution() + secondStrongest.contribution();
		double secondWeight = totalContribution <= 0.0
				? 0.0
				: secondStrongest.contribution() / totalContribution;

		double combinedDetailInfluence = lerp(
				strongest.detailInfluence(),
				secondStrongest.detailInfluence(),
				secondWeight
		);

		double highestProfile = Math.max(
				strongest.profile(),
				secondStrongest.profile()
		);

		// Protection uses the higher of the two profiles, so detail still fades near either crest
		// even when the blend leans toward the other ridge.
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
	public double sampleHeight(int x, int z) {
		return sample(x, z).height();
	}
	private double acrossDunes(int x, int z) {
		return x * cosDirection + z * sinDirection;
	}
	private double alongDunes(int x, int z) {
		return -x * sinDirection + z * cosDirection;
	}
	/**
	 * Returns EMPTY outside the open interval from center minus leftWidth to center plus
	 * rightWidth. Inside it, each side of the shifted crest falls as (1 - normalized distance)
	 * raised to an exponent, which gives profile 1 at the crest and 0 at both boundaries. The
	 * ridge height then scales that profile.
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
		// A shift of -1, 0 or 1 gives blends 0, 0.5 or 1; blend 0 gives the left slope exponent
		// 2.4 and the right 1.15, and blend 0.5 gives both 1.775.
		double widthBlend = (crestShift + 1.0) * 0.5;

		double crestReferenceWidth = lerp(leftWidth, rightWidth, widthBlend);

		double crestPosition = ridgeCenter
				+ crestShift * crestReferenceWidth * settings.crestOffsetFraction();

		double leftExponent = lerp(2.4, 1.15, widthBlend);
		double rightExponent = lerp(1.15, 2.4, widthBlend);

		double profile;

		if (acrossDune < crestPosition) {
			double slopeWidth = crestPosition - leftBoundary;
			double normalizedDistance = (crestPosition - acrossDune) / slopeWidth;
			// Clamping keeps the base of the power in [0, 1], so the profile stays in [0, 1].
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
		double detailInfluence = calculateDetailInfluence(profile);

		return new RidgeSample(contribution, profile, detailInfluence);
	}
	/**
	 * Detail is 0 where the profile is below baseStart or above crestEnd, and reaches its full
	 * weight only between baseEnd and crestStart, which are the mid-slopes.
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
	// Rounds the maximum of two heights where they are within smoothingDistance of each other.
	private static double smoothMaximum(double first, double second, double smoothingDistance) {
		// Example: 10 and 8 with smoothingDistance 4 give difference 2 and blend 0.5, so the
		// result is 10 + 0.25 * 4 * 0.25 = 10.25; at difference 0 the bump is smoothingDistance /
		// 4.
		double difference = Math.abs(first - second);
		if (difference >= smoothingDistance) {
			return Math.max(first, second);
		}
		double blend = 1.0 - difference / smoothingDistance;
		double smoothing = blend * blend * smoothingDistance * 0.25;
		return Math.max(first, second) + smoothing;
	}
	private DuneDescriptor getRidge(int ridgeIndex) {
		// A descriptor is created and queued inside computeIfAbsent, so each new entry is queued
		// once; the caller keeps using the returned descriptor even if trimming evicts it
		// afterwards.
		DuneDescriptor ridge = ridgeCache.computeIfAbsent(
				ridgeIndex,
				key -> {
					DuneDescriptor created = new DuneDescriptor(
							worldSeed,
							key,
							settings
					);
					ridgeInsertionOrder.offer(new CachedRidge(key, created));
					return created;
				}
		);

		trimRidgeCache();
		return ridge;
	}
	private void trimRidgeCache() {
		int maximumSize = advancedSettings.maximumCachedDuneRidges();
		// Evicts oldest-created entries until the map fits; the two-argument remove leaves an
		// index alone if it now maps to a different descriptor, and an empty queue ends the loop.
		while (ridgeCache.size() > maximumSize) {
			CachedRidge oldest = ridgeInsertionOrder.poll();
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
	 * Hermite step from 0 at minimum to 1 at maximum, with equal bounds acting as a hard
	 * threshold; for example, bounds 0.2 and 0.6 with value 0.4 give 0.5.
	 */
	private static double smoothStep(double minimum, double maximum, double value) {
		if (minimum == maximum) {
			return value < minimum ? 0.0 : 1.0;
		}
		double normalized = clamp((value - minimum) / (maximum - minimum), 0.0, 1.0);
		return normalized * normalized * (3.0 - 2.0 * normalized);
	}
	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
	private record RidgeSample(
			double contribution,
			double profile,
			double detailInfluence
	) {
		/**
		 * Zero sample used for ridges that don't cover the position and as the starting value for
		 * both top-two slots.
		 */
		private static final RidgeSample EMPTY = new RidgeSample(0.0, 0.0, 0.0);
	}
}

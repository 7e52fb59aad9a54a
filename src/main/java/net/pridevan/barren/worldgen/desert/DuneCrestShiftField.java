package net.pridevan.barren.worldgen.desert;

import net.pridevan.barren.worldgen.config.BarrenConfigDefaults;
import net.pridevan.barren.worldgen.config.BarrenWorldgenConfig;

/**
 * Side offset in [-1, 1] along a dune that flips sign every sideChangeDistance blocks. Both
 * sideChangeDistance and crestShiftStrength must be nonzero, since they are divisors.
 */
public final class DuneCrestShiftField {
    private final double sideChangeDistance;
    private final double shiftStrength;
    private final double phaseOffset;

    public DuneCrestShiftField(long worldSeed) {
        this(worldSeed, BarrenConfigDefaults.create().biomes().duneFields());
    }

    public DuneCrestShiftField(
            long worldSeed,
            BarrenWorldgenConfig.DuneSettings settings
    ) {
        if (settings == null) {
            throw new IllegalArgumentException("Dune settings must not be null.");
        }

        this.sideChangeDistance = settings.crestSideChangeDistance();
        this.shiftStrength = settings.crestShiftStrength() * 2;

        long mixedSeed =
                mixSeed(worldSeed);

        /*
     * The phase is derived from the world seed, so the crest shift is the
     * same wherever and whenever it is sampled.
     */
        double normalizedPhase =
                (mixedSeed >>> 11 & 0x1FFFFFL)
                        / 2_097_151.0;

        // 21 bits over 2^21 - 1 give [0, 1], so the offset covers one full sine period of 2 *
        // sideChangeDistance.
        this.phaseOffset =
                normalizedPhase
                        * sideChangeDistance
                        * 2.0;
    }

    /**
     * tanh keeps -1 and 1 fixed and flattens values near them. Example: crestShiftStrength 1,
     * doubled to 2, maps raw 0.5 to tanh(1) / tanh(2), about 0.79.
     */
    public double shiftAt(
            double alongDune
    ) {
        double angle = Math.PI * (alongDune + phaseOffset) / sideChangeDistance;
        double rawShift = Math.sin(angle);

        /*
     * The nonlinear response pushes the peaks toward the side limits, making
     * more passes favor one outer edge without changing the configured minimum
     * and maximum displacement values.
     */
        return Math.tanh(rawShift * shiftStrength) / Math.tanh(shiftStrength);
    }

    private static long mixSeed(
            long seed
    ) {
        seed ^= seed >>> 30;
        seed *= -4_658_895_280_553_007_687L;
        seed ^= seed >>> 27;
        seed *= -7_723_592_293_110_705_685L;
        seed ^= seed >>> 31;

        return seed;
    }
}

/*
 * Picks the block at one position in or near a canyon mass, returning null wherever it places
 * nothing. Outside visible masses, sand is scattered only on the surface layer near corridor
 * walls. Inside masses, a noisy sand crown covers the top few blocks, and beneath it terracotta
 * strata repeat every 36 blocks, warped column by column, with a thick red zone above the floor. A
 * per-thread record of the last column's band values saves recomputing the sine sums when
 * successive calls hit the same column. All noise is smoothed lattice value noise seeded from the
 * world seed.
 */
package net.pridevan.barren.worldgen.canyon;

import net.pridevan.barren.registry.BarrenBlocks;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class CanyonMassMaterialField {
    private static final int SEDIMENT_PERIOD = 36;
    private final long worldSeed;
    private final ThreadLocal<ColumnBands> lastColumn = new ThreadLocal<>();

    public CanyonMassMaterialField(long worldSeed) { this.worldSeed = worldSeed; }

    public BlockState blockAt(TerrainSample sample, int x, int y, int z) {
        boolean main = sample.canyonMainMassVisible();
        // A minor mass counts only where no main mass is visible and it stands more than 2.5 tall.
        boolean minor = !main && sample.canyonMinorMassHeight() > 2.5;
        if (!main && !minor) {
            // Outside visible masses, scatter sand on the surface near the corridor wall,
            // denser the closer it gets to the wall.
            if (y == sample.surfaceHeight() - 1) {
                double wallSignedDistance = sample.canyonWallSignedDistance();
                // The near-wall window runs from 28 blocks inside the wall to 6 outside it.
                boolean nearWall = wallSignedDistance >= -28.0 && wallSignedDistance <= 6.0;
                if (!nearWall) return null;
                double sandBand = 20.0 + 6.0 * noise(worldSeed ^ 0x52C89A13E7B4D601L, x, z, 38.0);
                // 1 at or outside the wall, falling to 0 at sandBand inside it. With a band of
                // 20, a distance of -10 gives 0.5.
                double closeness = Math.max(0.0, Math.min(1.0, (wallSignedDistance + sandBand) / sandBand));
                if (closeness <= 0.0) return null;

                double macro = noise(worldSeed ^ 0x38A4D17E9C652B0FL, x, z, 19.0);
                double torn = noise(worldSeed ^ 0x6B21F03CA874D95EL, x, z, 7.0);
                double score = 0.70 * macro + 0.30 * torn;

                // The threshold drops from 0.36 at closeness 0 to -0.07 at closeness 1, so more
                // noise values pass, and sand gets denser, toward the wall.
                double removalThreshold = 0.36 - 0.43 * closeness;
                if (score > removalThreshold) return BarrenBlocks.BEIGE_SAND.get().defaultBlockState();
                return null;
            }
            return null;
        }
        // For a minor mass, the floor is the surface height minus the mass height.
        int floor = main ? sample.canyonFloorY() : (int) Math.floor(sample.surfaceHeight() - sample.canyonMinorMassHeight());
        // The two blocks just above the floor are always left to the caller.
        if (y < floor + 2) return null;
        int depth = sample.surfaceHeight() - 1 - y;
        // Depth 0 is the block directly below surfaceHeight. A crown column gets sand down to
        // capDepth, which is 1 to 3 blocks.
        if (depth >= 0 && depth < 3 && sandCrown(sample, x, z) && depth < capDepth(x, z)) return BarrenBlocks.BEIGE_SAND.get().defaultBlockState();

        ColumnBands bands = lastColumn.get();
        // The cache matches by sample reference plus x and z, so a new sample object always
        // recomputes.
        if (bands == null || bands.sample() != sample || bands.x() != x || bands.z() != z) {
            bands = columnBands(sample, x, z);
            lastColumn.set(bands);
        }

        // floorMod keeps the result in 0..35 even for negative values. For example, y = 40 with a
        // warp of -2.5 gives floor(37.5) = 37, then 1, which is orange.
        int stratified = Math.floorMod((int) Math.floor(y + bands.bandWarp()), SEDIMENT_PERIOD);
        if ((stratified >= 0 && stratified <= 1) || (stratified >= 17 && stratified <= 18)) return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
        if (stratified >= 6 && stratified <= 9) return Blocks.RED_TERRACOTTA.defaultBlockState();
        if (stratified == 25 && noise(worldSeed ^ 0x81C9E04A7D362B5FL, x, z, 68.0) > 0.18) return Blocks.YELLOW_TERRACOTTA.defaultBlockState();

        // Thick red zone directly above the floor; its height varies smoothly from column to column.
        double redBase = bands.lowerRedHeight();
        // lowerRedHeight lies between 10 and 20, measured from the floor.
        if (y - floor < redBase) {
            if (stratified == 31 && noise(worldSeed ^ 0x47B19E6C2D80A35FL, x, z, 57.0) > 0.15) return Blocks.BROWN_TERRACOTTA.defaultBlockState();
            return Blocks.RED_TERRACOTTA.defaultBlockState();
        }
        if (stratified == 31 && noise(worldSeed ^ 0x47B19E6C2D80A35FL, x, z, 57.0) > 0.35) return Blocks.BROWN_TERRACOTTA.defaultBlockState();
        return Blocks.TERRACOTTA.defaultBlockState();
    }

    private ColumnBands columnBands(TerrainSample sample, int x, int z) {
        // The offset runs from 0 to 6.5535 and shifts the sine phases per world.
        double offset = (worldSeed & 65535L) * 0.0001;
        double warp = 2.8 * Math.sin(x / 83.0 + z / 136.0 + offset)
                + 1.5 * Math.sin(-x / 37.0 + z / 52.0 - offset * 1.3)
                + 0.6 * Math.sin(x / 13.0 - z / 19.0 + offset * 0.7);
        double lowerRed = 15.0
                + 3.2 * Math.sin(x / 91.0 + z / 147.0 + offset)
                + 1.8 * Math.sin(-x / 61.0 + z / 76.0 - offset);
        return new ColumnBands(sample, x, z, warp, lowerRed);
    }

    private record ColumnBands(TerrainSample sample, int x, int z, double bandWarp, double lowerRedHeight) {}

    private boolean sandCrown(TerrainSample sample, int x, int z) {
        double broad = noise(worldSeed ^ 0x36A5E70B1F8D942CL, x, z, 36.0);
        double fine = noise(worldSeed ^ 0x4B07D6CE2A913F85L, x, z, 12.0);
        double value = 0.72 * broad + 0.28 * fine;
        if (sample.canyonMainMassVisible()) {
            double heightAboveBaseline = sample.canyonMassTopY() - sample.surfaceHeight();
            if (heightAboveBaseline > 7.0) return false;
            // Crowns are skipped on masses more than 7 above the surface. Between 3 and 7, only
            // high noise values pass; at 3 or below, most values do.
            double threshold = heightAboveBaseline > 3.0 ? 0.26 : -0.08;
            return value > threshold;
        }
        double peak = sample.canyonMinorMassPeakHeight();
        if (peak <= 0.0) return false;
        // Only the top 42% of a minor mass's peak can hold a crown, and the upper part from 76%
        // takes the looser threshold.
        double relative = sample.canyonMinorMassHeight() / peak;
        if (relative < 0.58) return false;
        return value > (relative < 0.76 ? 0.30 : -0.08);
    }

    private int capDepth(int x, int z) {
        double value = noise(worldSeed ^ 0x59C3F82A6D10E4B7L, x, z, 17.0);
        // Noise above 0.25 gives depth 3, above -0.10 gives 2, and anything lower gives 1.
        return value > 0.25 ? 3 : (value > -0.10 ? 2 : 1);
    }

    /**
     * Blends four hashed lattice corners with smoothstep weights, giving values in -1..1 that vary
     * over about scale blocks.
     */
    private static double noise(long seed, int x, int z, double scale) {
        double ax = x / scale; double az = z / scale; int x0 = (int) Math.floor(ax); int z0 = (int) Math.floor(az);
        double tx = smooth(ax - x0); double tz = smooth(az - z0);
        double n00 = random(seed, x0, z0); double n10 = random(seed, x0 + 1, z0);
        double n01 = random(seed, x0, z0 + 1); double n11 = random(seed, x0 + 1, z0 + 1);
        return lerp(lerp(n00, n10, tx), lerp(n01, n11, tx), tz);
    }
    private static double random(long seed, int x, int z) {
        long v = seed ^ x * 341873128712L ^ z * 132897987541L; v ^= v >>> 30; v *= -4658895280553007687L; v ^= v >>> 27; v *= -7723592293110705685L; v ^= v >>> 31;
        // The top 53 bits become a fraction in 0..1, which is then mapped to -1..1.
        return ((v >>> 11) * (1.0 / 9007199254740992.0)) * 2.0 - 1.0;
    }
    private static double smooth(double t) { return t * t * (3.0 - 2.0 * t); }
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
}

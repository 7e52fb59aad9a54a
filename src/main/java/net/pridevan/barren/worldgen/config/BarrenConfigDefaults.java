/*
 * Holds the current config version and builds the default worldgen configuration. That default is
 * both the starting config and the source of the values that the migrations in BarrenConfigJson
 * copy into older files.
 */
package net.pridevan.barren.worldgen.config;

public final class BarrenConfigDefaults {
	/**
	 * Files with a higher version are rejected when read, and lower ones are migrated one step at
	 * a time until they reach this number, so raising it needs a matching migration case.
	 */
	public static final int CURRENT_VERSION = 5;

	private BarrenConfigDefaults() {
	}

	/**
	 * Builds a fresh object graph on every call. The migrations call it and pick out single
	 * sections, so editing these values changes what an older file gains when it is upgraded.
	 */
	public static BarrenWorldgenConfig create() {
		// One instance is passed to the desert flats, wind-scoured flats, dry basin, torn flats
		// and rocky barrens settings, so all five start from the same erosion values.
		final BarrenWorldgenConfig.ErosionSettings sharedErosion = new BarrenWorldgenConfig.ErosionSettings(18.0, 3.5, 6.0, 1.45);
		final BarrenWorldgenConfig.GeneralSettings general = new BarrenWorldgenConfig.GeneralSettings(-64, 384, 63, 72.0, 4096, true);
		final BarrenWorldgenConfig.BiomeDistributionSettings distribution = new BarrenWorldgenConfig.BiomeDistributionSettings(1050.0, 460.0, 620.0, 230.0, -0.62, -0.48, -0.42, -0.25, -0.20, 0.10);
		final BarrenWorldgenConfig.DuneSettings dunes = new BarrenWorldgenConfig.DuneSettings(25.0, 220.0, 220.0, 120.0, 320.0, 42.0, 6.0, 46.0, 125.0, 180.0, 700.0, 190.0, 3, 0.60, 5.0, 900.0, 240.0, 1850.0, 2.0, new BarrenWorldgenConfig.DetailMaskSettings(0.08, 0.30, 0.72, 0.94), new BarrenWorldgenConfig.DuneSurfaceDetailSettings(72.0, 0.65, 18.0, 0.43, 6.0, 0.20, 145.0, 16.0), new BarrenWorldgenConfig.InterduneSettings(240.0, 680.0, 3.0, 75.0, 150.0, 1.15, 95.0, 340.0, 2.5, 42.0, 0.12, 55.0, 125.0, 0.38, 150.0, 42.0));
		final BarrenWorldgenConfig.DesertFlatsSettings desertFlats = new BarrenWorldgenConfig.DesertFlatsSettings(220.0, 1.5, 4.0, 210.0, 22.0, sharedErosion, 0.10, 0.90);
		final BarrenWorldgenConfig.WindScouredFlatsSettings windScouredFlats = new BarrenWorldgenConfig.WindScouredFlatsSettings(25.0, 260.0, 2.4, 230.0, 52.0, 1.6, 115.0, 28.0, 0.55, 210.0, 22.0, sharedErosion);
		final BarrenWorldgenConfig.DryBasinSettings dryBasins = new BarrenWorldgenConfig.DryBasinSettings(340.0, 8.0, -0.10, 0.62, 95.0, 0.65, 210.0, 22.0, sharedErosion);
		final BarrenWorldgenConfig.TornFlatsSettings tornFlats = new BarrenWorldgenConfig.TornFlatsSettings(new BarrenWorldgenConfig.TerritorySettings(2200, 700.0, 1300.0, 180.0, 0.55, 330.0), 240.0, 3.0, 82.0, 1.15, 18.0, 210.0, 58.0, 3.4, 0.68, 0.90, 74.0, 1.10, 0.76, 0.94, 210.0, 22.0, sharedErosion);
		final BarrenWorldgenConfig.RockyBarrensSettings rockyBarrens = new BarrenWorldgenConfig.RockyBarrensSettings(new BarrenWorldgenConfig.TerritorySettings(3000, 900.0, 1800.0, 240.0, 0.75, 350.0), 280.0, 1.5, 7.0, 125.0, 9.0, 0.22, 0.72, 190.0, 0.55, 1.00, 52.0, 1.15, 210.0, 22.0, sharedErosion);
		final BarrenWorldgenConfig.CanyonSettings canyons = new BarrenWorldgenConfig.CanyonSettings(3200, 800.0, 2400.0, 0.35, 400.0, 430.0, 600.0, 30.0, 52.0, 8.0, 59.0, 0.40, 400.0, 1100.0, 1.50, 58.0);
		final BarrenWorldgenConfig.BiomeSettings biomes = new BarrenWorldgenConfig.BiomeSettings(distribution, dunes, desertFlats, windScouredFlats, dryBasins, tornFlats, rockyBarrens, canyons);
		final BarrenWorldgenConfig.DecorationSettings decorations = new BarrenWorldgenConfig.DecorationSettings(60, 4, 340.0, 115.0, 0.42, 10, 8, 0.60, 1, 3, 0.03, 0.04, 0.05, 0.06, 0.10, 0.02);
		// The advanced section here supplies the values that migrateVersionOneToTwo adds when a
		// version 1 file lacks them.
		return new BarrenWorldgenConfig(CURRENT_VERSION, "Barren Default", general, biomes, decorations, new BarrenWorldgenConfig.AdvancedSettings(512, true));
	}
}

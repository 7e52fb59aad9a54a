package net.pridevan.barren;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's COMMON config. It holds no values: world generation settings live in the preset files.
 */
public final class Config {
    public static final ModConfigSpec SPEC = new ModConfigSpec.Builder().build();

    private Config() {
    }
}

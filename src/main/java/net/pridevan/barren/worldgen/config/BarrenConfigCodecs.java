/*
 * Exposes the worldgen configuration as a Mojang Codec that stores it as one JSON string, using
 * BarrenConfigJson in both directions.
 */
package net.pridevan.barren.worldgen.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class BarrenConfigCodecs {
    public static final Codec<BarrenWorldgenConfig> WORLDGEN_CONFIG =
            Codec.STRING.comapFlatMap(BarrenConfigCodecs::decode, BarrenConfigJson::toJson);

    private BarrenConfigCodecs() {
    }

    /**
     * Parse, migration and validation failures arrive as IllegalArgumentException and become a
     * DataResult error instead of escaping the codec.
     */
    private static DataResult<BarrenWorldgenConfig> decode(String json) {
        try {
            return DataResult.success(BarrenConfigJson.fromJson(json));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid Barren worldgen configuration: " + exception.getMessage());
        }
    }
}

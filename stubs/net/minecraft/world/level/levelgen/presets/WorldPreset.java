// Stand-in for the host's WorldPreset (Minecraft 1.21.1 is not rebuilt here): a preset's dimensions as loaded from its
// JSON file.
package net.minecraft.world.level.levelgen.presets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPreset {
    private final JsonObject data;

    public WorldPreset(JsonObject data) {
        this.data = data;
    }

    /** Decodes the overworld's generator. */
    public DataResult<ChunkGenerator> overworldGenerator(RegistryOps<JsonElement> ops) {
        JsonObject dimensions = data.getAsJsonObject("dimensions");
        JsonObject overworld = dimensions == null ? null : dimensions.getAsJsonObject("minecraft:overworld");
        if (overworld == null || !overworld.has("generator")) {
            return DataResult.error(() -> "World preset has no minecraft:overworld generator");
        }
        return ChunkGenerator.CODEC.parse(ops, overworld.get("generator"));
    }

    /** The dimensions a world made from this preset starts with, as Create World holds them. */
    public DataResult<WorldDimensions> createWorldDimensions(RegistryOps<JsonElement> ops) {
        return overworldGenerator(ops).map(WorldDimensions::new);
    }
}

// Stand-in for the host's Biome (Minecraft 1.21.1 is not rebuilt here): a registered biome, looked up by its id. The
// host's climate, colours and mob rules are not rebuilt.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biome {
    /** A biome written as its id, looked up in the biome registry that the RegistryOps carry. */
    public static final Codec<Holder<Biome>> CODEC = Codec.of(
            (ops, holder) -> holder.unwrapKey()
                    .<DataResult<JsonElement>>map(key -> DataResult.success(new JsonPrimitive(key.location().toString())))
                    .orElseGet(() -> DataResult.error(() -> "Cannot write a biome that has no id")),
            (ops, json) -> {
                if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
                    return DataResult.error(() -> "Not a biome id: " + json);
                }
                if (!(ops instanceof RegistryOps<?> registryOps)) {
                    return DataResult.error(() -> "Can't access registry " + Registries.BIOME.location());
                }
                ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(json.getAsString()));
                return registryOps.<Biome>lookup(Registries.BIOME)
                        .flatMap(lookup -> lookup.get(key))
                        .<DataResult<Holder<Biome>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Missing biome " + key.location()));
            });
}

// Stand-in for NeoForge's DeferredHolder (the host, not rebuilt here): a handle whose value exists once its registry
// has received the entry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Registry<R> registry;
    private final ResourceKey<R> key;

    protected DeferredHolder(Registry<R> registry, ResourceLocation id) {
        this.registry = registry;
        this.key = ResourceKey.create(registry.key(), id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R value = registry.get(key.location());
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) value;
    }
}

// Stand-in for the host's RegistryAccess (Minecraft 1.21.1 is not rebuilt here): the registries a server loads from
// data packs. It reads every data/<namespace>/worldgen/biome and worldgen/world_preset JSON file on the classpath;
// the vanilla data pack is the host's, so only the vanilla entries that presets name (the desert biome and a few
// structure sets) are given, empty.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final ResourceKey<Registry<StructureSet>> STRUCTURE_SET =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/structure_set"));
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    private RegistryAccess() {
    }

    public static RegistryAccess fromDataPacks() {
        RegistryAccess access = new RegistryAccess();
        Registry<Biome> biomes = access.add(new Registry<>(Registries.BIOME));
        biomes.register(ResourceLocation.withDefaultNamespace("desert"), new Biome());
        // Each biome file is parsed, but its JSON is ignored, so every biome is an empty Biome.
        // The host decodes the biome's settings.
        load("worldgen/biome", biomes, json -> new Biome());
        load("worldgen/world_preset", access.add(new Registry<>(Registries.WORLD_PRESET)), WorldPreset::new);
        Registry<StructureSet> structureSets = access.add(new Registry<>(STRUCTURE_SET));
        for (String name : List.of("villages", "desert_pyramids", "mineshafts", "ruined_portals")) {
            structureSets.register(ResourceLocation.withDefaultNamespace(name), new StructureSet());
        }
        return access;
    }

    private <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<HolderLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((HolderLookup<T>) registries.get(key));
    }

    /** Registers data/NS/FOLDER/NAME.json as NS:NAME for every namespace on the classpath, in name order. */
    private static <T> void load(String folder, Registry<T> registry, Function<JsonObject, T> factory) {
        try {
            for (URL root : Collections.list(RegistryAccess.class.getClassLoader().getResources("data"))) {
                // Roots inside jars are skipped, so only data folders on the file system are read.
                // The host also reads packs in archives.
                if (!root.getProtocol().equals("file")) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces.sorted().toList()) {
                        Path directory = namespace.resolve(folder);
                        if (!Files.isDirectory(directory)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.list(directory)) {
                            // Files.list is not recursive, so files in subfolders are not
                            // registered. The host registers them with the subfolder in the id
                            // path.
                            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                                String name = file.getFileName().toString().replace(".json", "");
                                try (Reader reader = Files.newBufferedReader(file)) {
                                    registry.register(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), name),
                                            factory.apply(JsonParser.parseReader(reader).getAsJsonObject()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }
}

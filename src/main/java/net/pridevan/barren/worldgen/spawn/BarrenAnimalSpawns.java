/*
 * Thins natural spawns of six common farm animals in the canyon, canyon_floor and ravine biomes,
 * but only in levels driven by the mod's direct chunk generator. Each spawn placement check
 * returns early unless every one of these conditions holds in turn.
 */
package net.pridevan.barren.worldgen.spawn;

import java.util.Optional;

import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * The handler is an instance method, so an instance of this class, not the class itself, has to be
 * registered on the event bus.
 */
public final class BarrenAnimalSpawns {
    @SubscribeEvent
    public void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (event.getSpawnType() != MobSpawnType.NATURAL || !plainsAnimal(event.getEntityType())) {
            return;
        }

        // The check tests the level's own generator, so levels with any other generator are left
        // untouched.
        if (!(event.getLevel().getLevel().getChunkSource().getGenerator() instanceof BarrenDirectChunkGenerator)) {
            return;
        }

        Optional<ResourceKey<Biome>> biomeKey = event.getLevel().getBiome(event.getPos()).unwrapKey();
        // Biomes with no registry key, or from other namespaces, keep their normal spawn result.
        if (biomeKey.isEmpty() || !biomeKey.get().location().getNamespace().equals("barren")) {
            return;
        }

        String path = biomeKey.get().location().getPath();
        if (!path.equals("canyon")
                && !path.equals("canyon_floor")
                && !path.equals("ravine")) {
            return;
        }

        // Thin out natural animal spawns in canyon biomes, letting one in three through.
        if (event.getRandom().nextInt(3) != 0) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    private static boolean plainsAnimal(EntityType<?> type) {
        return type == EntityType.SHEEP
                || type == EntityType.PIG
                || type == EntityType.CHICKEN
                || type == EntityType.COW
                || type == EntityType.HORSE
                || type == EntityType.DONKEY;
    }
}

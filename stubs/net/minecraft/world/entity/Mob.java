// Stand-in for the host's Mob (Minecraft 1.21.1 is not rebuilt here); the host's spawn logic is not rebuilt.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends Entity {
    private MobSpawnType spawnType;

    public Mob(EntityType<?> type) {
        super(type);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data) {
        this.spawnType = spawnType;
        return data;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }
}

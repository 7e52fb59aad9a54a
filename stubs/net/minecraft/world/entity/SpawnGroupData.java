// Stand-in for the host's SpawnGroupData (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

// Stand-in for the host's DifficultyInstance (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world;

public final class DifficultyInstance {
}

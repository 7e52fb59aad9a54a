// Stand-in for the host's Level (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.level;

public abstract class Level {
}

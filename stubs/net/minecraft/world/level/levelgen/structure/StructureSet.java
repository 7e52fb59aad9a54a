// Stand-in for the host's StructureSet (Minecraft 1.21.1 is not rebuilt here): a named set of vanilla structures.
package net.minecraft.world.level.levelgen.structure;

public final class StructureSet {
}

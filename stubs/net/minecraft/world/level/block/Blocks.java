// Stand-in for the host's Blocks (Minecraft 1.21.1 is not rebuilt here): the vanilla blocks the mod names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block());
    public static final Block CLAY = register("clay", new Block());
    public static final Block GRAVEL = register("gravel", new Block());
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block());
    public static final Block PACKED_MUD = register("packed_mud", new Block());
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block());
    public static final Block TERRACOTTA = register("terracotta", new Block());
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block());
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        block.name = "minecraft:" + name;
        return block;
    }
}

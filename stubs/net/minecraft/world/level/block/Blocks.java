// Stand-in for the host's Blocks (Minecraft 1.21.1 is not rebuilt here): the vanilla blocks the mod names, registered
// under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Registers only the blocks named here, mostly as plain Block with default properties: strength is
 * set on just five, sand and gravel do not fall, and the plants, kelp and seagrass lack the
 * server's own block classes and shapes.
 */
public final class Blocks {
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock(Properties.of().strength(0.2F, 0.2F)));
    public static final Block ACACIA_LOG = register("acacia_log", new RotatedPillarBlock(Properties.of().strength(2.0F, 2.0F)));
    public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(Properties.of().strength(2.0F, 3.0F)));
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of()));
    public static final Block ANDESITE_SLAB = register("andesite_slab", new SlabBlock(Properties.of()));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(Properties.of().noCollission()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of()));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(Properties.of()));
    /**
     * Cactus has collision here, so canSurvive in this stub treats it as a full block that plants
     * may stand on, while the server's cactus is not a full block and survives only on sand, red
     * sand or cactus.
     */
    public static final Block CACTUS = register("cactus", new Block(Properties.of()));
    public static final Block CLAY = register("clay", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    public static final Block DANDELION = register("dandelion", new Block(Properties.of().noCollission()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Properties.of().noCollission()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block FERN = register("fern", new Block(Properties.of().noCollission()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block KELP = register("kelp", new Block(Properties.of().noCollission()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(Properties.of().noCollission()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(Properties.of().noCollission()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of()));
    public static final Block MOSSY_COBBLESTONE_SLAB = register("mossy_cobblestone_slab", new SlabBlock(Properties.of()));
    public static final Block MUD = register("mud", new Block(Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of()));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(Properties.of()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Properties.of().noCollission()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().noCollission()));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of()));
    public static final Block SANDSTONE_SLAB = register("sandstone_slab", new SlabBlock(Properties.of()));
    public static final Block SEAGRASS = register("seagrass", new Block(Properties.of().noCollission()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Properties.of()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(Properties.of()));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", new RotatedPillarBlock(Properties.of().strength(2.0F, 2.0F)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(Properties.of()));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(Properties.of().noCollission()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Properties.of().noCollission()));
    public static final Block TERRACOTTA = register("terracotta", new Block(Properties.of()));
    /**
     * Water is a plain block here with no fluid state, unlike the server's liquid block.
     */
    public static final Block WATER = register("water", new Block(Properties.of().liquid()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(Properties.of()));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}

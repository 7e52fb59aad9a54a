// Stand-in for the host's ChunkGeneratorStructureState (Minecraft 1.21.1 is not rebuilt here): the seed and the
// structure sets a level places.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class ChunkGeneratorStructureState {
    private final long seed;
    private final List<Holder<StructureSet>> structureSets;

    private ChunkGeneratorStructureState(long seed, List<Holder<StructureSet>> structureSets) {
        this.seed = seed;
        this.structureSets = structureSets;
    }

    public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long seed, BiomeSource biomeSource,
                                                             Stream<Holder<StructureSet>> structureSets) {
        return new ChunkGeneratorStructureState(seed, structureSets.toList());
    }

    /**
     * This stub ignores the random state and biome source and keeps every set; Minecraft keeps
     * only sets that have a structure whose biomes the biome source can produce.
     */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource,
                                                               HolderLookup<StructureSet> structureSets) {
        return new ChunkGeneratorStructureState(seed, structureSets.listElements().<Holder<StructureSet>>map(holder -> holder).toList());
    }

    public long getLevelSeed() {
        return seed;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return structureSets;
    }
}

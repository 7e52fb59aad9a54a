// Stand-in for the host's LeavesBlock (Minecraft 1.21.1 is not rebuilt here): leaves with distance and persistence.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    public static final Property<Integer> DISTANCE = Property.integer("distance", 1, 7);
    public static final Property<Boolean> PERSISTENT = Property.bool("persistent");

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(DISTANCE, 7, PERSISTENT, false)));
    }
}

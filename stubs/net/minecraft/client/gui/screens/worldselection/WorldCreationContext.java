// Stand-in for the host's WorldCreationContext (Minecraft 1.21.1 is not rebuilt here): registries, dimensions.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.BiFunction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldCreationContext(RegistryAccess worldgenLoadContext, WorldDimensions selectedDimensions) {
    public WorldCreationContext withDimensions(DimensionsUpdater updater) {
        return new WorldCreationContext(worldgenLoadContext, updater.apply(worldgenLoadContext, selectedDimensions));
    }

    /** The host's takes RegistryAccess.Frozen. */
    public interface DimensionsUpdater extends BiFunction<RegistryAccess, WorldDimensions, WorldDimensions> {
    }
}

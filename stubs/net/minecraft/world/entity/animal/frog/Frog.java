// Stand-in for the host's Frog (Minecraft 1.21.1 is not rebuilt here).
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Frog extends Mob {
    public Frog(EntityType<?> type) {
        super(type);
    }
}

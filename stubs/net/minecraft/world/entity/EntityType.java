// Stand-in for the host's EntityType (Minecraft 1.21.1 is not rebuilt here): the entity types the mod names.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.level.Level;

/**
 * Holds only seven types, and create ignores its level, while the server's create may return null
 * for a type the level's enabled features exclude.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> SHEEP = new EntityType<>("sheep", Mob::new);
    public static final EntityType<Mob> PIG = new EntityType<>("pig", Mob::new);
    public static final EntityType<Mob> CHICKEN = new EntityType<>("chicken", Mob::new);
    public static final EntityType<Mob> COW = new EntityType<>("cow", Mob::new);
    public static final EntityType<Mob> HORSE = new EntityType<>("horse", Mob::new);
    public static final EntityType<Mob> DONKEY = new EntityType<>("donkey", Mob::new);
    public static final EntityType<Frog> FROG = new EntityType<>("frog", Frog::new);
    public static final Map<String, EntityType<?>> BY_NAME = Map.of("sheep", SHEEP, "pig", PIG, "chicken", CHICKEN,
            "cow", COW, "horse", HORSE, "donkey", DONKEY, "frog", FROG);

    private final String name;
    private final Function<EntityType<T>, T> factory;

    private EntityType(String name, Function<EntityType<T>, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(this);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}

// Stand-in for the host's Entity (Minecraft 1.21.1 is not rebuilt here): a type and a position.
package net.minecraft.world.entity;

public class Entity {
    private final EntityType<?> type;
    private double x;
    private double y;
    private double z;
    private float yRot;

    public Entity(EntityType<?> type) {
        this.type = type;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return type + String.format(" at (%.1f, %.1f, %.1f) yaw %.0f", x, y, z, yRot);
    }
}

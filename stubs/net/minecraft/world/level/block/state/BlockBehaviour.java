// Stand-in for the host's BlockBehaviour (Minecraft 1.21.1 is not rebuilt here): the properties a block is built with.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static final class Properties {
        private float destroyTime;
        private float explosionResistance;
        private boolean hasCollision = true;
        private boolean air;
        private boolean liquid;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** Every attribute of the given block's properties. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.hasCollision = source.hasCollision;
            copy.air = source.air;
            copy.liquid = source.liquid;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        /**
         * Here air() and liquid() also turn off collision; in Minecraft they only set their own
         * flag, and blocks such as air and water call noCollission themselves.
         */
        public Properties air() {
            air = true;
            return noCollission();
        }

        public Properties liquid() {
            liquid = true;
            return noCollission();
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return air;
        }

        public boolean isLiquid() {
            return liquid;
        }
    }
}

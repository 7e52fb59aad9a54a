// Stand-in for the host's ResourceLocation (Minecraft 1.21.1 is not rebuilt here): a namespaced id.
package net.minecraft.resources;

/**
 * Neither namespace nor path is checked here. The host's throws on characters outside its allowed
 * set.
 */
public record ResourceLocation(String getNamespace, String getPath) implements Comparable<ResourceLocation> {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "a:b" or "b" (namespace minecraft). */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public int compareTo(ResourceLocation other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}

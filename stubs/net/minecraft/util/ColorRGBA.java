// Stand-in for the host's ColorRGBA (Minecraft 1.21.1 is not rebuilt here): a packed colour.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}

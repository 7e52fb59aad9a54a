// Stand-in for the host's ChatFormatting (Minecraft 1.21.1 is not rebuilt here): the chat colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED
}

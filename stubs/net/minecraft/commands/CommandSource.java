// Stand-in for the host's CommandSource (Minecraft 1.21.1 is not rebuilt here): who receives a command's replies.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}

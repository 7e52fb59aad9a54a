// Stand-in for the host's Util (Minecraft 1.21.1 is not rebuilt here): openPath prints the path.
package net.minecraft;

import java.nio.file.Path;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        public void openPath(Path path) {
            System.out.println("Opening " + path);
        }
    }
}

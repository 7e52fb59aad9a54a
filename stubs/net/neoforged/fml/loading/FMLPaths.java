// Stand-in for FML's FMLPaths (FML is the host's loader and is not rebuilt here): the game directory is the working
// directory unless the loader is given another.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDirectory = Path.of("");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        gameDirectory = rootPath;
    }

    public Path get() {
        return gameDirectory.resolve(relative).toAbsolutePath();
    }
}

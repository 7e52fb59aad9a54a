package net.pridevan.barren;

import host.GameHost;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The one game of the test run: the mod can be loaded once per JVM, as in the game.
 */
public final class TestGame {
    private static GameHost host;
    private static String loadOutput;

    private TestGame() {
    }

    public static synchronized GameHost host() {
        if (host == null) {
            // The game directory is a scratch one in the build directory, so the presets tests write stay out of the
            // checkout's config/.
            FMLPaths.loadAbsolutePaths(Path.of("target", "test-game"));
            GameHost loading = new GameHost();
            loadOutput = printed(loading::load);
            host = loading;
        }
        return host;
    }

    /** What load printed, log lines included. */
    public static String loadOutput() {
        host();
        return loadOutput;
    }

    public static String printed(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString();
    }
}

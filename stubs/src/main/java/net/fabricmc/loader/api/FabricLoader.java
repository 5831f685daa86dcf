// Stand-in for Fabric Loader (not served by any registry here): plain, called members only.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The game directory is the working directory unless the host sets one. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}

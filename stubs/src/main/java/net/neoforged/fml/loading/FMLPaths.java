// Stand-in for NeoForge FML (not served by any registry here): plain, called members only.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relativePath;
    private Path absolutePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    /** Called by the loader (here the host) with the game directory. */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) path.absolutePath = rootPath.resolve(path.relativePath).toAbsolutePath().normalize();
    }

    public Path get() {
        return absolutePath;
    }
}

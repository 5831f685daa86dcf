// Stand-in for Fabric Loader (not served by any registry here): plain, called members only.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

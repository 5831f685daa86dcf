// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** Follows the player, set up on each call as each rendered frame does. */
    public Camera getMainCamera() {
        if (Minecraft.getInstance().player != null) mainCamera.setup(Minecraft.getInstance().player);
        return mainCamera;
    }
}

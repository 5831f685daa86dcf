// Stand-in for Fabric API (not served by any registry here): plain, called members only.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(callbacks -> (graphics, tickCounter) -> {
        for (HudRenderCallback callback : callbacks) callback.onHudRender(graphics, tickCounter);
    });

    void onHudRender(GuiGraphics graphics, DeltaTracker tickCounter);
}

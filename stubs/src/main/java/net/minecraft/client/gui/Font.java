// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;

/** java.awt's Dialog font at 9 GUI pixels; GuiGraphics draws with the same metrics that width() measures. */
public class Font {
    static final FontRenderContext METRICS = new FontRenderContext(null, false, true);
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);
    public final int lineHeight = 9;

    public int width(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, METRICS).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}

// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Draws into an image: GUI coordinates, moved by the pose, times the window's GUI scale give pixels. */
public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Graphics2D graphics;
    private final double guiScale;
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        guiScale = minecraft.getWindow().getGuiScale();
        guiWidth = (int) Math.ceil(target.getWidth() / guiScale);
        guiHeight = (int) Math.ceil(target.getHeight() / guiScale);
        graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    private Graphics2D paint(int argb) {
        AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
        transform.concatenate(pose.lastTransform());
        graphics.setTransform(transform);
        graphics.setColor(new Color(argb, true));
        return graphics;
    }

    /** Alpha blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        paint(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    /** Returns the x after the text. As in Minecraft, a color with (almost) no alpha is drawn opaque. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) drawText(font, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | (color & 0xFF000000));
        drawText(font, text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    // Glyph tops at y, baseline 7 below, like Minecraft's font
    private void drawText(Font font, String text, int x, int y, int color) {
        Graphics2D g = paint(color);
        g.setFont(font.awtFont);
        g.drawString(text, (float) x, y + 7f);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}

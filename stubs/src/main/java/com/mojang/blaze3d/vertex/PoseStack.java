// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** GUI poses only: the x/y part of each transform (z is ignored). */
public class PoseStack {
    private final Deque<AffineTransform> poses = new ArrayDeque<>(List.of(new AffineTransform()));

    public void pushPose() {
        poses.push(new AffineTransform(poses.peek()));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        poses.peek().translate(x, y);
    }

    public void translate(double x, double y, double z) {
        poses.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        poses.peek().scale(x, y);
    }

    /** Stand-in for last().pose(): the current transform, used by GuiGraphics. */
    public AffineTransform lastTransform() {
        return new AffineTransform(poses.peek());
    }
}

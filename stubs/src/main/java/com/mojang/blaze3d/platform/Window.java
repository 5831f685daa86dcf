// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/**
 * An 854x480 GLFW window (no GL context), opened on the first getWindow(): on X11 when DISPLAY is set,
 * else on GLFW's null platform. Its key presses and mouse clicks go to the open screen.
 */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private String title = "Minecraft 1.21.1";
    private long handle;

    public long getWindow() {
        if (handle == 0) open();
        return handle;
    }

    private void open() {
        String display = System.getenv("DISPLAY");
        GLFWErrorCallback.createPrint(System.err).set();
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, display != null && !display.isEmpty() ? GLFW.GLFW_PLATFORM_X11 : GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen != null && action != GLFW.GLFW_RELEASE) screen.keyPressed(key, scancode, mods);
        });
        GLFW.glfwSetMouseButtonCallback(handle, (window, button, action, mods) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen != null && action == GLFW.GLFW_PRESS) {
                double[] x = new double[1], y = new double[1];
                GLFW.glfwGetCursorPos(window, x, y);
                screen.mouseClicked(x[0] / getGuiScale(), y[0] / getGuiScale(), button);
            }
        });
    }

    /** Polls GLFW's events (key states, callbacks) once the window is open. */
    public void updateDisplay() {
        if (handle != 0) GLFW.glfwPollEvents();
    }

    public void setTitle(String title) {
        this.title = title;
        if (handle != 0) GLFW.glfwSetWindowTitle(handle, title);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The largest scale that keeps the GUI at least 320x240, as Minecraft's "auto". */
    public double getGuiScale() {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / getGuiScale());
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / getGuiScale());
    }
}

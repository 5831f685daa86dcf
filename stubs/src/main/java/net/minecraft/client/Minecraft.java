// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The client; player, level and the server it plays on are set by the host. */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer singleplayerServer;
    private ServerPlayer connectionPlayer;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        singleplayerServer = server;
    }

    /** The server side of this client's connection: the one set by the host, else the singleplayer server's first player. */
    public ServerPlayer getConnectionPlayer() {
        if (connectionPlayer != null || singleplayerServer == null) return connectionPlayer;
        return singleplayerServer.getPlayerList().getPlayers().stream().findFirst().orElse(null);
    }

    public void setConnectionPlayer(ServerPlayer player) {
        connectionPlayer = player;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queued for the client thread: runs in the next tick(). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks and polls the window's input; the loader's tick events are fired by the host. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        window.updateDisplay();
    }
}

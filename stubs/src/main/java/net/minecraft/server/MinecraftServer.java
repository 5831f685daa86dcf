// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;

/** The server "thread": tasks handed to execute() run in the next tickServer(). */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the loader's tick events are fired by the host. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}

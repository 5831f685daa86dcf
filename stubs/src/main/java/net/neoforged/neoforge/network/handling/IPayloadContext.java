// Stand-in for NeoForge 21.1 (not served by any registry here): plain, called members only.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the client's own player on the client. */
    Player player();

    /** Runs the work on the receiving side's main thread (its next tick). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}

// Stand-in for NeoForge 21.1 (not served by any registry here): plain, called members only.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /** To the server, as the player this client is connected as. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = Minecraft.getInstance().getConnectionPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        PayloadRegistrar.transmit(payload, true, sender, sender.server::execute);
    }

    /** Reaches the client only if it is connected as this player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (player == client.getConnectionPlayer()) PayloadRegistrar.transmit(payload, false, client.player, client::execute);
    }
}

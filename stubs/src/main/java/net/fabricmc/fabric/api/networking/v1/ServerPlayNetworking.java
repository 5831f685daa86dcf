// Stand-in for Fabric API (not served by any registry here): plain, called members only.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Handlers get the payload as decoded from the wire, on the caller's thread (the "network thread"). */
public final class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadTypeRegistry.playC2S().setReceiver(type.id(),
                payload -> handler.receive((T) payload, new Context(Minecraft.getInstance().getConnectionPlayer())));
    }

    /** Reaches the client only if it is connected as this player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player == Minecraft.getInstance().getConnectionPlayer()) PayloadTypeRegistry.playS2C().transmit(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
        public MinecraftServer server() {
            return player.server;
        }
    }
}

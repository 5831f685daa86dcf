// Stand-in for Fabric API (not served by any registry here): plain, called members only.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Handlers get the payload as decoded from the wire, on the caller's thread (the "network thread"). */
public final class ClientPlayNetworking {
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadTypeRegistry.playS2C().setReceiver(type.id(),
                payload -> handler.receive((T) payload, new Context(Minecraft.getInstance())));
    }

    /** To the server, as the player this client is connected as. */
    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnectionPlayer() == null) throw new IllegalStateException("Not connected to a server");
        PayloadTypeRegistry.playC2S().transmit(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
        public LocalPlayer player() {
            return client.player;
        }
    }
}

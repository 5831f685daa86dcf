// Stand-in for Fabric API (not served by any registry here): plain, called members only.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The codecs of one direction, and (stand-in wiring) the receivers on the far side of it. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private final Map<ResourceLocation, StreamCodec<? super FriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<ResourceLocation, Consumer<CustomPacketPayload>> receivers = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
    }

    /** Stand-in wiring: who receives this direction's payloads of a type. */
    public boolean setReceiver(ResourceLocation id, Consumer<CustomPacketPayload> receiver) {
        return receivers.putIfAbsent(id, receiver) == null;
    }

    /** Stand-in wiring: encodes with the registered codec, decodes, and hands the copy to the receiver (if any). */
    @SuppressWarnings("unchecked")
    public void transmit(CustomPacketPayload payload) {
        StreamCodec<? super FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super FriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Packet type " + payload.type().id() + " is not registered");
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        Consumer<CustomPacketPayload> receiver = receivers.get(payload.type().id());
        if (receiver != null) receiver.accept(received);
    }
}

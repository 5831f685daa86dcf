// Stand-in for NeoForge 21.1 (not served by any registry here): plain, called members only.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps one codec and handler per payload id for each direction, and delivers a payload inside
 * this process by encoding it to a buffer, decoding a copy and calling the handler straight away
 * on the sending thread.
 */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    /** One client and one server here: nothing to negotiate with the version. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(TO_SERVER, type, new Registration<>(codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(TO_CLIENT, type, new Registration<>(codec, handler));
    }

    private PayloadRegistrar register(Map<ResourceLocation, Registration<?>> direction, CustomPacketPayload.Type<?> type, Registration<?> registration) {
        if (direction.putIfAbsent(type.id(), registration) != null) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        return this;
    }

    /**
     * Stand-in wiring for PacketDistributor: encodes with the registered codec, decodes, and hands the copy to the
     * handler with the receiving player and that side's main thread.
     */
    @SuppressWarnings("unchecked")
    public static void transmit(CustomPacketPayload payload, boolean toServer, Player receiver, Executor mainThread) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        registration.handler().handle(registration.codec().decode(buffer), new Context(receiver, mainThread));
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private record Context(Player player, Executor mainThread) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            // If the task throws, the returned future is never completed in this stub, whereas
            // NeoForge completes it exceptionally.
            mainThread.execute(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }
    }
}

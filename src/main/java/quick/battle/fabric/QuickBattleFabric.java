/*
 * Hooks Quick Battle into Fabric at startup. It runs common initialization, loads config from
 * Fabric's config directory, registers the battle payloads and their server receiver, and ticks
 * the task scheduler and animation controller at the end of every server tick. Result packets go
 * back to players through a sender stored on the initiate packet class.
 */
package quick.battle.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

import quick.battle.QuickBattleCommon;
import quick.battle.animation.QuickBattleAnimationController;
import quick.battle.config.QuickBattleConfig;
import quick.battle.network.QuickBattleInitiatePacket;
import quick.battle.network.QuickBattleResultPacket;
import quick.battle.server.QuickBattleTaskScheduler;

/**
 * Fabric mod entrypoint for Quick Battle.
 */
public class QuickBattleFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        QuickBattleCommon.init();

        // Load config at startup
        QuickBattleConfig.load(FabricLoader.getInstance().getConfigDir());

        registerPackets();

        // Runs after each server tick, always ticking the scheduler before the animation
        // controller.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            QuickBattleTaskScheduler.tick();
            QuickBattleAnimationController.tick();
        });

        // Set Fabric-specific result sender
        QuickBattleInitiatePacket.resultSender = (player, resultPacket) ->
                ServerPlayNetworking.send(player, resultPacket);
    }

    /**
     * Both payload types are registered before the receiver is attached. The receiver is called
     * off the main thread, so it hands each initiate packet to the server thread before handling
     * it, which keeps game state on that thread.
     */
    private void registerPackets() {
        // C2S: Initiate battle packet
        PayloadTypeRegistry.playC2S().register(
                QuickBattleInitiatePacket.TYPE,
                QuickBattleInitiatePacket.CODEC
        );

        // S2C: Battle result packet
        PayloadTypeRegistry.playS2C().register(
                QuickBattleResultPacket.TYPE,
                QuickBattleResultPacket.CODEC
        );

        // Register server handler for battle initiation
        ServerPlayNetworking.registerGlobalReceiver(
                QuickBattleInitiatePacket.TYPE,
                (payload, context) -> {
                    // Execute on the server thread
                    context.player().server.execute(() -> QuickBattleInitiatePacket.handle(payload, context.player()));
                }
        );
    }
}

/*
 * Hooks the mod into NeoForge when the mod constructs. It runs shared init, loads config from the
 * config directory, and adds the client config screen only on a client distribution. It then
 * attaches packet registration to the mod bus and a per-tick callback to the game bus. The
 * initiate handler's result sender is set to send each result straight to the given player.
 */
package quick.battle.neoforge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import quick.battle.QuickBattleCommon;
import quick.battle.animation.QuickBattleAnimationController;
import quick.battle.config.QuickBattleConfig;
import quick.battle.network.QuickBattleInitiatePacket;
import quick.battle.network.QuickBattleResultPacket;
import quick.battle.server.QuickBattleTaskScheduler;

/**
 * NeoForge entry point for the Quick Battle mod.
 */
@Mod("cobblemon_quick_battle")
public class QuickBattleNeoForge {

    public QuickBattleNeoForge(IEventBus modEventBus) {
        QuickBattleCommon.init();

        // Load config
        QuickBattleConfig.load(FMLPaths.CONFIGDIR.get());

        // Register config screen for client
        if (FMLEnvironment.dist.isClient()) {
            // Only reached on a client distribution, so a dedicated server never runs the
            // config-screen setup.
            QuickBattleNeoForgeClientSetup.registerConfigScreen();
        }

        modEventBus.addListener(this::registerPackets);
        // Post runs after each server tick, and the scheduler is advanced before the animation
        // controller on every tick.
        NeoForge.EVENT_BUS.addListener(QuickBattleNeoForge::onServerTick);

        // Wire up the result sender for the packet handler
        QuickBattleInitiatePacket.resultSender = (player, result) -> PacketDistributor.sendToPlayer(player, result);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        QuickBattleTaskScheduler.tick();
        QuickBattleAnimationController.tick();
    }

    private void registerPackets(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under version "1", and both sides must register the same version
        // string to talk.
        PayloadRegistrar registrar = event.registrar("1");

        // Client -> Server: Initiate Quick Battle
        registrar.playToServer(
                QuickBattleInitiatePacket.TYPE,
                QuickBattleInitiatePacket.CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> QuickBattleInitiatePacket.handle(payload, (ServerPlayer) context.player())
                )
        );

        // Server -> Client: Battle Result
        registrar.playToClient(
                QuickBattleResultPacket.TYPE,
                QuickBattleResultPacket.CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> QuickBattleNeoForgeClientHandler.handleBattleResult(payload)
                )
        );
    }
}

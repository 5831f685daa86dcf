/*
 * Starts both the Fabric and the NeoForge entry points, common and client, in one JVM. It then
 * sends a QuickBattleResultPacket from the server side through either ServerPlayNetworking or
 * PacketDistributor and checks what the client does with it. frameAfter runs client ticks and then
 * one HUD frame through the chosen loader's events, and returns the text drawn in that frame. The
 * server player, the target entity and the sound log are static and shared by all tests. Before
 * each test, clearEarlierResults runs 80 ticks so earlier feedback stops drawing, empties the
 * sound log and resets the victory volume to 15 percent.
 */
package quick.battle.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quick.battle.QuickBattleCommon;
import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.QuickBattleFabric;
import quick.battle.fabric.client.QuickBattleFabricClient;
import quick.battle.neoforge.QuickBattleNeoForge;
import quick.battle.neoforge.client.QuickBattleNeoForgeClient;
import quick.battle.network.QuickBattleResultPacket;

/**
 * A quick battle result reaching the client through each loader's handler: sounds, and the texts drawn over the target.
 */
class BattleResultFeedbackTest {

    @TempDir
    static Path gameDir;
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer serverPlayer;
    private static LivingEntity target;

    @BeforeAll
    static void startBothLoaders() {
        // Both loaders get the temporary directory before any entry point is constructed.
        FabricLoader.getInstance().setGameDir(gameDir);
        FMLPaths.loadAbsolutePaths(gameDir);
        new QuickBattleFabric().onInitialize();
        new QuickBattleFabricClient().onInitializeClient();
        // The container must be active before the NeoForge mod constructor runs. Posting
        // RegisterPayloadHandlersEvent on its bus is what lets the mod register its payload
        // handlers.
        ModContainer container = new ModContainer(QuickBattleCommon.MOD_ID);
        ModLoadingContext.get().setActiveContainer(container);
        new QuickBattleNeoForge(container.getEventBus());
        container.getEventBus().post(new RegisterPayloadHandlersEvent());
        // Registers the client's game-event handlers on the global bus that frameAfter posts to
        // when neoForge is true.
        NeoForge.EVENT_BUS.register(QuickBattleNeoForgeClient.GameEvents.class);

        MinecraftServer server = new MinecraftServer();
        serverPlayer = new ServerPlayer(server, new ServerLevel(server), "Ash");
        // Links the client connection to this server player, so packets sent to serverPlayer
        // arrive at MC.
        MC.setConnectionPlayer(serverPlayer);
        MC.level = new Level(true);
        MC.player = new LocalPlayer(MC.level, "Ash");
        target = new LivingEntity(MC.level);
        // Places the target 4 blocks along z; the packet refers to it by its entity id.
        target.setPos(0, 0, 4);
        MC.level.addFreshEntity(target);
    }

    @BeforeEach
    void clearEarlierResults() {
        // The drawn text is ignored here; only the ticks matter, to let earlier results expire.
        frameAfter(80, false);
        MC.getSoundManager().played.clear();
        // Reset because victoryVolumeSettingReachesTheSound changes this shared setting.
        QuickBattleConfig.get().setVictorySoundVolumePercent(15);
    }

    private static QuickBattleResultPacket result(boolean victory, double effectiveness) {
        // The fabric test expects 120 to show as "+120 XP", array index 3 (value 1) as "+1 SpA EV"
        // and index 5 (value 2) as "+2 Spe EV", with zero entries drawing nothing. The defeat test
        // expects 35 to show as "-35% HP".
        return new QuickBattleResultPacket(target.getId(), victory, 120, 35, effectiveness, "Charmander", new int[] {0, 0, 0, 1, 0, 2});
    }

    private static List<String> sounds() {
        // Keeps only the path, so the assertions compare names without their namespace.
        return MC.getSoundManager().played.stream().map(sound -> sound.getLocation().getPath()).collect(Collectors.toList());
    }

    /** Client ticks then one HUD frame, through the loader's own events. */
    private static List<String> frameAfter(int ticks, boolean neoForge) {
        // Each tick advances the client first and then fires the loader's end-of-tick event.
        for (int i = 0; i < ticks; i++) {
            MC.tick();
            if (neoForge) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            else ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
        }
        GuiGraphics graphics = new GuiGraphics(MC, new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB));
        DeltaTracker delta = new DeltaTracker.DefaultValue(0.5f);
        if (neoForge) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
        else HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
        return graphics.drawnText;
    }

    @Test
    void fabricVictoryPlaysTheSoundsAndShowsTheRewardsOverTheTarget() {
        ServerPlayNetworking.send(serverPlayer, result(true, 2.0));
        assertTrue(sounds().isEmpty(), "handled on the client thread, not the network one");

        List<String> drawn = frameAfter(13, false);
        // The order is the effectiveness sound (crit for 2.0), then levelup, then the orb pickup.
        assertEquals(List.of("entity.player.attack.crit", "entity.player.levelup", "entity.experience_orb.pickup"), sounds());
        // Index 1 is the levelup sound, and the 15 percent setting arrives as volume 0.15.
        assertEquals(0.15f, MC.getSoundManager().played.get(1).getVolume(), 1e-6);
        assertTrue(drawn.containsAll(List.of("SUPER EFFECTIVE", "KO!", "+120 XP", "+1 SpA EV", "+2 Spe EV")), drawn.toString());
        // Exactly five texts, so nothing beyond effectiveness, KO, XP and the two EV lines is
        // drawn.
        assertEquals(5, drawn.size(), drawn.toString());
    }

    @Test
    void neoForgeDefeatPlaysTheDefeatSoundAndShowsTheDamage() {
        PacketDistributor.sendToPlayer(serverPlayer, result(false, 1.0));

        List<String> drawn = frameAfter(7, true);
        // With neutral effectiveness 1.0, a defeat plays the strong-attack sound and then hurt,
        // with no levelup.
        assertEquals(List.of("entity.player.attack.strong", "entity.player.hurt"), sounds());
        // The list is compared whole, so the order is the effectiveness label and then the HP
        // lost.
        assertEquals(List.of("HIT!", "-35% HP"), drawn);
    }

    @Test
    void victoryVolumeSettingReachesTheSound() {
        // 60 percent and then 0 percent, each sent as a separate victory.
        for (int percent : new int[] {60, 0}) {
            QuickBattleConfig.get().setVictorySoundVolumePercent(percent);
            ServerPlayNetworking.send(serverPlayer, result(true, 1.0));
            // One tick per packet, so each one is handled while its own volume setting is in
            // place.
            MC.tick();
        }

        List<Float> levelUpVolumes = MC.getSoundManager().played.stream()
                .filter(sound -> sound.getLocation().getPath().equals("entity.player.levelup")).map(SoundInstance::getVolume).toList();
        // Only one levelup entry exists: at 0 percent the sound is not played at all, rather than
        // played silently.
        assertEquals(List.of(0.6f), levelUpVolumes);
        // The orb pickup plays for both victories, whatever the volume setting.
        assertEquals(2, sounds().stream().filter("entity.experience_orb.pickup"::equals).count());
    }
}

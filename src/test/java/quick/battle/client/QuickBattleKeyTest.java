/*
 * Presses G in the client's real window by calling the xdotool command. It then runs client ticks
 * until the action-bar log grows, and checks both the message shown and any
 * QuickBattleInitiatePacket the server receives. The test is skipped through assumptions when
 * there is no DISPLAY or xdotool does not run. The steps in the single test depend on one another:
 * the first press sends a packet, the second hits the cooldown, then after the cooldown and the
 * target's removal come a missing target, manual targeting, and a status-only move.
 */
package quick.battle.client;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.client.QuickBattleFabricClient;
import quick.battle.network.QuickBattleInitiatePacket;

/**
 * The G key pressed in the stand-in's X11 window (Xvfb + xdotool), read by the client tick.
 */
class QuickBattleKeyTest {

    private final Minecraft mc = Minecraft.getInstance();
    private final List<QuickBattleInitiatePacket> received = new ArrayList<>();
    /**
     * The process id makes the title unique, so the xdotool search matches only this window.
     */
    private final String title = "quick-battle-key-" + ProcessHandle.current().pid();
    private long window;

    private static boolean xdotoolRuns() {
        try {
            // Exit code 0 means xdotool works. Any exception, such as the program not being
            // installed, counts as not running.
            return new ProcessBuilder("xdotool", "version").start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void xdotool(String action) throws Exception {
        // search --sync waits for a window with this title, focuses it, and then sends the key
        // action for g.
        Process process = new ProcessBuilder("xdotool", "search", "--sync", "--name", title, "windowfocus", action, "g")
            .inheritIO().start();
        // Waits at most 5 seconds. If it times out, done is false, and the && skips exitValue,
        // which is only called on a finished process.
        boolean done = process.waitFor(5, TimeUnit.SECONDS);
        process.destroy();
        assertTrue(done && process.exitValue() == 0, "xdotool " + action);
    }

    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 2 seconds, checking the condition before each tick and sleeping 10 ms
        // between ticks.
        for (long end = System.nanoTime() + 2_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; Thread.sleep(10)) {
            mc.tick();
            // The key is read in this end-of-tick event.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    /** G down until the client answers on the action bar, then up; the answer. */
    private String pressG() throws Exception {
        // A live reference, so the lambda below sees messages added while ticking.
        List<?> actionBar = mc.player.actionBarLog;
        int before = actionBar.size();
        xdotool("keydown");
        try {
            tickUntil(() -> actionBar.size() > before);
        } finally {
            // Key-up runs in finally so G is not left held if ticking throws. Waiting for GLFW to
            // report the release makes the next pressG a fresh press.
            xdotool("keyup");
            tickUntil(() -> GLFW.glfwGetKey(window, GLFW.GLFW_KEY_G) == GLFW.GLFW_RELEASE);
        }
        // Exactly one message, although G stays down across many ticks.
        assertEquals(before + 1, actionBar.size(), "one answer to G");
        return mc.player.actionBarLog.get(before).getString();
    }

    private PokemonEntity wildPikachu() {
        PokemonEntity target = new PokemonEntity(mc.level, PokemonSpecies.INSTANCE.getByName("pikachu").create(10));
        target.setPos(0, 0, 4);
        mc.level.addFreshEntity(target);
        return target;
    }

    private static Pokemon charmander(Move move) {
        Pokemon charmander = PokemonSpecies.INSTANCE.getByName("charmander").create(30);
        charmander.getMoveSet().setMove(0, move);
        return charmander;
    }

    @Test
    void gInTheGameWindowStartsAQuickBattle() throws Exception {
        String display = System.getenv("DISPLAY");
        assumeTrue(display != null && !display.isEmpty(), "no X display");
        assumeTrue(xdotoolRuns(), "no xdotool");

        MinecraftServer server = new MinecraftServer();
        ServerPlayer serverPlayer = new ServerPlayer(server, new ServerLevel(server), "Ash");
        mc.setConnectionPlayer(serverPlayer);
        // The payload type and the server receiver are registered before the client starts. The
        // receiver also checks that the sender is the linked server player.
        PayloadTypeRegistry.playC2S().register(QuickBattleInitiatePacket.TYPE, QuickBattleInitiatePacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(QuickBattleInitiatePacket.TYPE, (payload, context) -> {
            assertSame(serverPlayer, context.player());
            received.add(payload);
        });
        new QuickBattleFabricClient().onInitializeClient();
        mc.level = new Level(true);
        mc.player = new LocalPlayer(mc.level, "Ash");
        // Uses slot 2 and selects it, so the packet is expected to carry 2.
        CobblemonClient.INSTANCE.getStorage().getParty().setSlot(2,
            charmander(new Move("ember", ElementalTypes.FIRE, DamageCategories.SPECIAL, 40, 25)));
        CobblemonClient.INSTANCE.getStorage().setSelectedSlot(2);
        // The title must be set before xdotool searches for it.
        mc.getWindow().setTitle(title);
        window = mc.getWindow().getWindow();

        PokemonEntity target = wildPikachu();
        assertEquals("Quick Battle!", pressG());
        assertEquals(List.of(new QuickBattleInitiatePacket(target.getId(), 2)), received);

        // A second press inside the cooldown answers with the remaining time and sends nothing.
        assertTrue(pressG().startsWith("Quick Battle is cooling down ("), "cooldown");
        assertEquals(1, received.size());

        target.discard();
        // Fires only the end-of-tick event, getCooldownTicks times, to run the cooldown out before
        // the next press.
        for (int tick = 0; tick < QuickBattleConfig.get().getCooldownTicks(); tick++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
        assertEquals("No wild Pokémon nearby.", pressG());
        // With auto-targeting off, the answer asks the player to look at a target instead.
        QuickBattleConfig.get().setAutoTargetMode(false);
        assertEquals("Look at a wild Pokémon to battle it.", pressG());

        QuickBattleConfig.get().setAutoTargetMode(true);
        wildPikachu();
        // Replaces the attacker with one whose only move is a status move of power 0.
        CobblemonClient.INSTANCE.getStorage().getParty().setSlot(2,
            charmander(new Move("growl", ElementalTypes.NORMAL, DamageCategories.STATUS, 0, 40)));
        assertEquals("Your Pokémon has no usable move.", pressG());
        // None of the refused presses sent a packet.
        assertEquals(1, received.size());
    }
}

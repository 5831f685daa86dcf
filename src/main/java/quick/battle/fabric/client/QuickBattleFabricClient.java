/*
 * Client-side Quick Battle handling: a per-tick handler polls a configured keyboard key and
 * gamepad button, fires once per fresh press and runs a chain of checks before sending a
 * QuickBattleInitiatePacket with the target's entity id and the selected party slot. It also
 * registers a HUD callback that draws the target indicator and battle effects, and a receiver that
 * handles result packets on the client thread. Static fields shared across these handlers hold the
 * cooldown, the previous press states and a short lock on the last targeted entity. Cobblemon
 * client state is read through reflection, with every failure falling back to a default.
 */
package quick.battle.fabric.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.lwjgl.glfw.GLFW;

import quick.battle.client.BattleEffectsRenderer;
import quick.battle.client.BattleSoundHandler;
import quick.battle.client.TargetIndicatorRenderer;
import quick.battle.config.QuickBattleConfig;
import quick.battle.network.QuickBattleInitiatePacket;
import quick.battle.network.QuickBattleResultPacket;
import quick.battle.targeting.PokemonTargeting;

/**
 * Client-side entrypoint for Quick Battle on Fabric.
 */
public class QuickBattleFabricClient implements ClientModInitializer {

    /**
     * Remaining cooldown in client ticks. It is set from config when a request is sent and counts
     * down every tick, even while a screen is open.
     */
    private static int cooldownTicks = 0;
    /**
     * Previous-tick press states used for edge detection. They are forced to false while a screen
     * is open, so a key still held when the screen closes fires on the next tick.
     */
    private static boolean wasKeyDown = false;
    private static boolean wasControllerButtonDown = false;

    /** Tracks the last Pokemon targeted to avoid double-initiation */
    private static int lastTargetedPokemonId = -1;
    /**
     * Wall-clock time in milliseconds when the lock was set; an id of -1 means no lock.
     */
    private static long lastTargetedTime = 0;
    /**
     * Lock length in milliseconds (five seconds) during which presses on the same entity id are
     * silently ignored.
     */
    private static final long POKEMON_LOCK_DURATION = 5000;

    /**
     * Called when a battle result arrives, so the same Pokemon can be targeted again at once
     * instead of waiting out the lock.
     */
    public static void clearLastTargetedPokemon() {
        lastTargetedPokemonId = -1;
        lastTargetedTime = 0;
    }

    @Override
    public void onInitializeClient() {
        // Register tick handler for key detection
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);

        // Register HUD render callback for battle indicator, effects, and result UI
        HudRenderCallback.EVENT.register((guiGraphics, tickDelta) -> {
            Minecraft mc = Minecraft.getInstance();
            // The HUD is skipped while any screen is open or before a player exists.
            if (mc.screen != null || mc.player == null) return;

            TargetIndicatorRenderer.renderHUD(guiGraphics, tickDelta);
            BattleEffectsRenderer.render(guiGraphics, tickDelta.getGameTimeDeltaPartialTick(false));
        });

        // Register result packet handler
        ClientPlayNetworking.registerGlobalReceiver(
                QuickBattleResultPacket.TYPE,
                (payload, context) -> context.client().execute(() -> handleBattleResult(payload))
        );
    }

    /**
     * Targeting, effects and cooldown tick before the menu check, so they keep advancing while a
     * screen is open; only input polling stops.
     */
    private void onClientTick(Minecraft client) {
        // Tick Pokemon targeting
        PokemonTargeting.tick(client);

        // Tick battle effects renderer
        BattleEffectsRenderer.tick();

        // Tick down cooldown
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        // Check if in menu
        if (client.screen != null || client.player == null) {
            wasKeyDown = false;
            wasControllerButtonDown = false;
            return;
        }

        // === Keyboard Input ===
        long window = client.getWindow().getWindow();
        int configuredKey = QuickBattleConfig.get().getQuickBattleKey();
        // A negative key code counts as unbound, so GLFW is never queried with it.
        boolean isKeyDown = configuredKey >= 0 && GLFW.glfwGetKey(window, configuredKey) == GLFW.GLFW_PRESS;

        // Detect key press (not hold)
        if (isKeyDown && !wasKeyDown) {
            onQuickBattlePressed(client);
        }
        wasKeyDown = isKeyDown;

        // === Controller Input ===
        boolean isControllerButtonDown = isControllerButtonPressed(QuickBattleConfig.get().getControllerButton());

        // Detect button press (not hold)
        if (isControllerButtonDown && !wasControllerButtonDown) {
            // Keyboard and controller edges are tracked separately. Pressing both in one tick
            // calls the handler twice, and a second call on the same target returns early at the
            // lock check.
            onQuickBattlePressed(client);
        }
        wasControllerButtonDown = isControllerButtonDown;
    }

    /**
     * Checks if a controller button is pressed on any connected gamepad.
     */
    private boolean isControllerButtonPressed(int button) {
        // Scans every joystick slot and returns true on the first gamepad whose raw button array
        // has this index pressed. Out-of-range or negative indices count as not pressed.
        for (int jid = 0; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) {
                ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);
                if (buttons != null && button >= 0 && button < buttons.limit()) {
                    if (buttons.get(button) == GLFW.GLFW_PRESS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Effectiveness picks one feedback branch: 4.0 is super effective, 0.5 or 0.25 is not very
     * effective, 0 is no effect, and 1.0 plays only the attack sound. Victory or defeat feedback
     * follows independently, so both sets play.
     */
    private void handleBattleResult(QuickBattleResultPacket packet) {
        clearLastTargetedPokemon();

        if (packet.typeEffectiveness() >= 2.0) {
            BattleSoundHandler.playSuperEffectiveSound();
            BattleEffectsRenderer.showSuperEffective(packet.targetEntityId());
        } else if (packet.typeEffectiveness() > 0 && packet.typeEffectiveness() <= 0.5) {
            BattleSoundHandler.playNotEffectiveSound();
            BattleEffectsRenderer.showNotVeryEffective(packet.targetEntityId());
        } else if (packet.typeEffectiveness() == 0) {
            BattleSoundHandler.playNoEffectSound();
            BattleEffectsRenderer.showNoEffect(packet.targetEntityId());
        } else {
            BattleSoundHandler.playAttackSound();
        }

        if (packet.victory()) {
            BattleSoundHandler.playVictorySound();
            BattleSoundHandler.playXPSound();
            BattleEffectsRenderer.showVictory(packet.targetEntityId(), packet.xpGained(), packet.pokemonName(), packet.evYields());
        } else {
            BattleSoundHandler.playDefeatSound();
            BattleEffectsRenderer.showDefeat(packet.targetEntityId(), packet.damagePercent(), packet.pokemonName());
        }
    }

    /**
     * Checks run in a fixed order and each failure shows an action-bar message, except the target
     * lock, which returns silently. Only a request that passes every check starts the cooldown.
     */
    private void onQuickBattlePressed(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null) return;

        if (isPlayerInBattle()) {
            player.displayClientMessage(Component.translatable("quickbattle.error.in_battle"), true);
            return;
        }

        int configCooldown = QuickBattleConfig.get().getCooldownTicks();
        // A configured cooldown of 0 disables this check, even if ticks remain from an earlier
        // setting.
        if (configCooldown > 0 && cooldownTicks > 0) {
            // At 20 ticks per second, 30 remaining ticks are shown as "1.5".
            double secondsLeft = cooldownTicks / 20.0;
            player.displayClientMessage(Component.translatable("quickbattle.error.on_cooldown", String.format("%.1f", secondsLeft)), true);
            return;
        }

        Entity target = PokemonTargeting.getNearestPokemon();
        if (target == null) {
            if (QuickBattleConfig.get().isAutoTargetMode()) {
                player.displayClientMessage(Component.translatable("quickbattle.error.no_target_auto"), true);
            } else {
                player.displayClientMessage(Component.translatable("quickbattle.error.no_target_raycast"), true);
            }
            return;
        }

        // Example: a press on the same id 3000 ms after the last one is ignored, while a press
        // after 6000 ms clears the lock and carries on.
        if (target.getId() == lastTargetedPokemonId) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTargetedTime < POKEMON_LOCK_DURATION) {
                return;
            }
            lastTargetedPokemonId = -1;
        }

        if (isPokemonBeingCaptured(target)) {
            player.displayClientMessage(Component.translatable("quickbattle.error.being_captured"), true);
            return;
        }

        if (TargetIndicatorRenderer.hasNoUsableBattleMove()) {
            player.displayClientMessage(Component.translatable("quickbattle.error.no_usable_move"), true);
            return;
        }

        int selectedSlot = getSelectedSlot();
        // The lock is recorded before sending, so repeated presses before the result arrives are
        // dropped.
        lastTargetedPokemonId = target.getId();
        lastTargetedTime = System.currentTimeMillis();

        ClientPlayNetworking.send(new QuickBattleInitiatePacket(target.getId(), selectedSlot));

        // The cooldown starts when the request is sent, not when the result comes back.
        cooldownTicks = configCooldown;
        player.displayClientMessage(Component.translatable("quickbattle.initiated"), true);
    }

    /**
     * Reads the client's static battle field; a non-null value means a battle is active. Any
     * reflection failure returns false, so the press is allowed.
     */
    private boolean isPlayerInBattle() {
        try {
            Class<?> clientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            Field battleField = clientClass.getDeclaredField("battle");
            battleField.setAccessible(true);
            Object battle = battleField.get(null);
            return battle != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls a public no-argument isBusy on the entity's runtime class. A missing method, a
     * non-Boolean result or any exception counts as not busy.
     */
    private boolean isPokemonBeingCaptured(Entity pokemon) {
        try {
            Method isBusy = pokemon.getClass().getMethod("isBusy");
            Object result = isBusy.invoke(pokemon);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the selected party slot from the client's static storage object. Null storage or any
     * reflection failure gives -1, which is sent as the slot.
     */
    private int getSelectedSlot() {
        try {
            Class<?> clientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            Field storageField = clientClass.getDeclaredField("storage");
            storageField.setAccessible(true);
            Object storage = storageField.get(null);
            if (storage == null) return -1;
            Field selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
            selectedSlotField.setAccessible(true);
            return selectedSlotField.getInt(storage);
        } catch (Exception e) {
            return -1;
        }
    }
}

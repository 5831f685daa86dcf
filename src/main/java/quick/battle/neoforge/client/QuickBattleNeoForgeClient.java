package quick.battle.neoforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import quick.battle.client.BattleEffectsRenderer;
import quick.battle.client.TargetIndicatorRenderer;
import quick.battle.config.QuickBattleConfig;
import quick.battle.network.QuickBattleInitiatePacket;
import quick.battle.targeting.PokemonTargeting;

/**
 * NeoForge client-side handler for the Quick Battle keybind and targeting.
 * Validates the player is not in an active battle and the target Pokemon
 * is not already being captured before initiating a Quick Battle.
 * Uses PokemonTargeting for target detection.
 */
public class QuickBattleNeoForgeClient {

    private static int cooldownTicks = 0;
    private static boolean wasKeyDown = false;
    private static boolean wasControllerButtonDown = false;
    private static int lastTargetedPokemonId = -1;
    private static long lastTargetedTime = 0;
    private static final long POKEMON_LOCK_DURATION = 5000; // 5 seconds in milliseconds

    /**
     * Clear the last targeted Pokemon lock. Called when a battle completes
     * so the player can immediately initiate another battle.
     */
    public static void clearLastTargetedPokemon() {
        // Resetting the id to -1 means no entity id matches, so the next press on any target is
        // allowed.
        lastTargetedPokemonId = -1;
        lastTargetedTime = 0;
    }

    @EventBusSubscriber(modid = "cobblemon_quick_battle", value = Dist.CLIENT)
    public static class GameEvents {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft client = Minecraft.getInstance();

            // Update cached target
            PokemonTargeting.tick(client);

            // Tick battle effects
            BattleEffectsRenderer.tick();

            // The cooldown counts down before the screen check, so it keeps expiring while a menu
            // is open.
            if (cooldownTicks > 0) cooldownTicks--;

            // Only process if no screen is open
            if (client.screen != null || client.player == null) {
                // Clearing the edge state means a key still held when a screen closes counts as a
                // fresh press on the next tick.
                wasKeyDown = false;
                wasControllerButtonDown = false;
                return;
            }

            // Check keyboard key press
            long window = client.getWindow().getWindow();
            int configuredKey = QuickBattleConfig.get().getQuickBattleKey();
            // A negative configured key disables the keyboard trigger entirely.
            boolean isKeyDown = configuredKey >= 0 && GLFW.glfwGetKey(window, configuredKey) == GLFW.GLFW_PRESS;

            // Fires only on the press edge, so holding the key starts one attempt rather than one
            // per tick.
            if (isKeyDown && !wasKeyDown) {
                onQuickBattlePressed(client);
            }
            wasKeyDown = isKeyDown;

            // Check controller button press
            boolean isControllerButtonDown = isControllerButtonPressed(QuickBattleConfig.get().getControllerButton());
            // If the keyboard and controller both press in the same tick, the second call is
            // normally stopped by the same-target lock or by the cooldown.
            if (isControllerButtonDown && !wasControllerButtonDown) {
                onQuickBattlePressed(client);
            }
            wasControllerButtonDown = isControllerButtonDown;
        }

        private static boolean isControllerButtonPressed(int button) {
            // Every connected gamepad is checked, and a press on any one of them counts.
            for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
                if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) {
                    java.nio.ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);
                    // An out-of-range or negative button index never counts as pressed.
                    if (buttons != null && button >= 0 && button < buttons.limit()) {
                        if (buttons.get(button) == GLFW.GLFW_PRESS) return true;
                    }
                }
            }
            return false;
        }

        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null && mc.player != null) {
                TargetIndicatorRenderer.renderHUD(event.getGuiGraphics(), event.getPartialTick());
                // The partial tick is read with false as its argument and passed to the effects
                // renderer.
                BattleEffectsRenderer.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
            }
        }

        private static void onQuickBattlePressed(Minecraft client) {
            LocalPlayer player = client.player;
            if (player == null) return;

            // Player must not be in an active battle
            if (isPlayerInBattle()) {
                player.displayClientMessage(Component.translatable("quickbattle.error.in_battle"), true);
                return;
            }

            // Cooldown check
            int configCooldown = QuickBattleConfig.get().getCooldownTicks();
            // With a configured cooldown of 0 the check is skipped, and the cooldown is later
            // reset to 0.
            if (configCooldown > 0 && cooldownTicks > 0) {
                player.displayClientMessage(
                    Component.translatable("quickbattle.error.on_cooldown",
                        String.format("%.1f", cooldownTicks / 20.0)), true);
                return;
            }

            // Find best target
            Entity target = PokemonTargeting.getNearestPokemon();

            if (target == null) {
                if (QuickBattleConfig.get().isAutoTargetMode()) {
                    player.displayClientMessage(Component.translatable("quickbattle.error.no_target_auto"), true);
                } else {
                    player.displayClientMessage(Component.translatable("quickbattle.error.no_target_raycast"), true);
                }
                return;
            }

            // Pokemon and target lock check
            // If this is the same Pokemon we recently targeted, and it's within the lock duration,
            // don't allow re-targeting it (to prevent spamming the same Pokemon when users hold the keybind)
            int currentTargetId = target.getId();
            if (currentTargetId == lastTargetedPokemonId) {
                long currentTime = System.currentTimeMillis();
                // This lock uses wall-clock milliseconds, not ticks, and is separate from the
                // cooldown. A repeat on the same entity id within 5000 ms returns silently, with
                // no message.
                if (currentTime - lastTargetedTime < POKEMON_LOCK_DURATION) {
                    // Same target within lock duration - ignore keybind to prevent spamming
                    return;
                } else {
                    // Lock duration expired, allow re-targeting
                    lastTargetedPokemonId = -1;
                }
            }

            // Check if Pokemon is being captured (isBusy method)
            if (isPokemonBeingCaptured(target)) {
                player.displayClientMessage(Component.translatable("quickbattle.error.being_captured"), true);
                return;
            }

            // Player must have at least one usable battle move
            if (TargetIndicatorRenderer.hasNoUsableBattleMove()) {
                player.displayClientMessage(Component.translatable("quickbattle.error.no_usable_move"), true);
                return;
            }

            // Get currently selected party slot
            int selectedSlot = getSelectedSlot();

            // All validations passed - track this target and initiate quick battle
            lastTargetedPokemonId = currentTargetId;
            lastTargetedTime = System.currentTimeMillis();

            PacketDistributor.sendToServer(new QuickBattleInitiatePacket(currentTargetId, selectedSlot));
            // The cooldown starts from the config value read at this press, only after the packet
            // is sent.
            cooldownTicks = configCooldown;
            player.displayClientMessage(Component.translatable("quickbattle.initiated"), true);
        }

        /**
         * Check if player is in an active battle using reflection.
         * Reads the static CobblemonClient.battle field to avoid compile-time dependency.
         */
        private static boolean isPlayerInBattle() {
            try {
                Class<?> clientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
                java.lang.reflect.Field battleField = clientClass.getDeclaredField("battle");
                battleField.setAccessible(true);
                Object battle = battleField.get(null);
                return battle != null;
            } catch (Exception e) {
                // Any reflection failure reads as "not in battle", so the press continues.
                return false;
            }
        }

        /**
         * Check if Pokemon is being captured (isBusy method).
         * Uses reflection to avoid compile-time dependency.
         */
        private static boolean isPokemonBeingCaptured(Entity pokemon) {
            try {
                // Try calling isBusy() method
                java.lang.reflect.Method isBusy = pokemon.getClass().getMethod("isBusy");
                Object result = isBusy.invoke(pokemon);
                // A result that is missing or not a Boolean is treated as not busy.
                if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Get the currently selected party slot.
         * Uses reflection to access CobblemonClient.storage.selectedSlot.
         */
        private static int getSelectedSlot() {
            try {
                Class<?> clientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
                java.lang.reflect.Field storageField = clientClass.getDeclaredField("storage");
                storageField.setAccessible(true);
                Object storage = storageField.get(null);
                // A slot of -1 is sent when storage is unavailable or cannot be read.
                if (storage == null) return -1;

                java.lang.reflect.Field selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
                selectedSlotField.setAccessible(true);
                return selectedSlotField.getInt(storage);
            } catch (Exception e) {
                return -1;
            }
        }
    }
}

/*
 * Builds the settings as two columns of buttons. Each button is tied to a getter and setter on
 * QuickBattleConfig and to a label supplier. Any press runs its action and then rebuilds every
 * label from the suppliers. Pressing the key button sets waitingForKey, so keyPressed captures the
 * next key as the new binding. Closing saves the config and returns to the parent screen. The
 * static name helpers turn stored GLFW codes into text.
 */
package quick.battle.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Settings screen for QuickBattleConfig, opened from Mod Menu and NeoForge's mod list.
 */
public class QuickBattleConfigScreen extends Screen {
    /**
     * Array index is the stored overlay position, 0 to 3.
     */
    private static final String[] POSITIONS = {"bottom_left", "top_left", "top_right", "bottom_right"};
    /**
     * Index matches the GLFW gamepad button numbers 0 to 14.
     */
    private static final String[] CONTROLLER_BUTTONS = {"A", "B", "X", "Y", "LB", "RB", "Back", "Start", "Guide",
            "LS", "RS", "D-Pad Up", "D-Pad Right", "D-Pad Down", "D-Pad Left"};
    /**
     * Covers the consecutive GLFW codes 256 (Escape) to 269 (End), in code order.
     */
    private static final String[] NAVIGATION_KEYS = {"Escape", "Enter", "Tab", "Backspace", "Insert", "Delete",
            "Right Arrow", "Left Arrow", "Down Arrow", "Up Arrow", "Page Up", "Page Down", "Home", "End"};
    /**
     * GLFW codes 280 to 284, in order.
     */
    private static final String[] LOCK_KEYS = {"Caps Lock", "Scroll Lock", "Num Lock", "Print Screen", "Pause"};
    /**
     * GLFW keypad codes 320 to 336, in order.
     */
    private static final String[] KEYPAD_KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            ".", "/", "*", "-", "+", "Enter", "="};
    /**
     * GLFW codes 340 (left shift) to 348 (menu), in order.
     */
    private static final String[] MODIFIER_KEYS = {"Left Shift", "Left Ctrl", "Left Alt", "Left Super",
            "Right Shift", "Right Ctrl", "Right Alt", "Right Super", "Menu"};
    /**
     * The left column fills rows 0 to 8, and the row height is sized to fit them.
     */
    private static final int ROWS = 9;

    private final Screen parent;
    // Button -> its label, refreshed after every press
    private final Map<Button, Supplier<Component>> labels = new LinkedHashMap<>();
    private boolean waitingForKey = false;
    private int columnWidth, rowHeight;

    public QuickBattleConfigScreen(Screen parent) {
        super(Component.translatable("quickbattle.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again after a resize, so the old buttons must leave the label map.
        labels.clear();
        QuickBattleConfig config = QuickBattleConfig.get();
        // Width 320 gives min(180, 145) = 145.
        columnWidth = Math.min(180, width / 2 - 15);
        // Height 240 gives (240 − 56) / 9 = 20; the 56 leaves room for the title above and the
        // Done button below.
        rowHeight = Math.min(24, (height - 56) / ROWS);

        toggle(0, 0, "ev_yield", config::isEVYieldEnabled, config::setEVYieldEnabled);
        toggle(0, 1, "xp_gain", config::isXPGainEnabled, config::setXPGainEnabled);
        // Steps by 10 ticks and shows seconds.
        stepper(0, 2, () -> label("cooldown", String.format("%.1fs", config.getCooldownSeconds())),
                () -> config.setCooldownTicks(config.getCooldownTicks() - 10),
                () -> config.setCooldownTicks(config.getCooldownTicks() + 10));
        toggle(0, 3, "disable_pp_usage", config::isDisablePPUsage, config::setDisablePPUsage);
        toggle(0, 4, "disable_fainting", config::isDisableFaintingAtLowHP, config::setDisableFaintingAtLowHP);
        toggle(0, 5, "allow_legendary", config::isAllowLegendary, config::setAllowLegendary);
        toggle(0, 6, "allow_mythical", config::isAllowMythical, config::setAllowMythical);
        toggle(0, 7, "allow_ultra_beast", config::isAllowUltraBeast, config::setAllowUltraBeast);
        toggle(0, 8, "allow_paradox", config::isAllowParadox, config::setAllowParadox);

        toggle(1, 0, "show_overlay", config::isShowOverlay, config::setShowOverlay);
        toggle(1, 1, "show_reticle", config::isShowReticle, config::setShowReticle);
        toggle(1, 2, "show_battle_messages", config::isShowBattleMessages, config::setShowBattleMessages);
        toggle(1, 3, "auto_target", config::isAutoTargetMode, config::setAutoTargetMode);
        // Cycles 0→1→2→3→0.
        button(1, 4, columnWidth, () -> label("overlay_position",
                Component.translatable("quickbattle.config.position." + POSITIONS[config.getOverlayPosition()]).getString()),
                () -> config.setOverlayPosition((config.getOverlayPosition() + 1) % POSITIONS.length));
        // The press only sets the flag; the refresh that follows swaps this label to the prompt.
        button(1, 5, columnWidth, () -> label("key", waitingForKey
                ? Component.translatable("quickbattle.config.press_key").getString()
                : getKeyDisplayName(config.getQuickBattleKey())), () -> waitingForKey = true);
        button(1, 6, columnWidth, () -> label("controller_button", getControllerButtonDisplayName(config.getControllerButton())),
                () -> config.setControllerButton(Math.floorMod(config.getControllerButton() + 1, CONTROLLER_BUTTONS.length)));
        stepper(1, 7, () -> label("victory_volume", config.getVictorySoundVolumePercent() + "%"),
                () -> config.setVictorySoundVolumePercent(config.getVictorySoundVolumePercent() - 5),
                () -> config.setVictorySoundVolumePercent(config.getVictorySoundVolumePercent() + 5));

        // Done is not in the label map, so it is never relabelled.
        addRenderableWidget(new QuickBattleStyledButton(width / 2 - 75, height - 28, 150, 20,
                Component.translatable("quickbattle.config.done"), b -> onClose()));
    }

    private void toggle(int column, int row, String key, BooleanSupplier getter, Consumer<Boolean> setter) {
        // Each press flips the setting's current value.
        button(column, row, columnWidth, () -> label(key, Component.translatable(
                getter.getAsBoolean() ? "quickbattle.config.on" : "quickbattle.config.off").getString()),
                () -> setter.accept(!getter.getAsBoolean()));
    }

    /** A "-" button, the setting's value and a "+" button on one row. */
    private void stepper(int column, int row, Supplier<Component> label, Runnable down, Runnable up) {
        button(column, row, 20, () -> Component.literal("-"), down);
        // With a column width of 145: minus at 0–20, value at 22–123, plus at 125–145. The value
        // button is inactive and only shows text.
        QuickBattleStyledButton value = button(column, row, columnWidth - 44, label, () -> {});
        value.setX(value.getX() + 22);
        value.active = false;
        QuickBattleStyledButton plus = button(column, row, 20, () -> Component.literal("+"), up);
        plus.setX(plus.getX() + columnWidth - 20);
    }

    private QuickBattleStyledButton button(int column, int row, int buttonWidth, Supplier<Component> label, Runnable action) {
        // The left column ends 5 px left of centre; the right column starts 5 px right of it.
        int x = column == 0 ? width / 2 - columnWidth - 5 : width / 2 + 5;
        QuickBattleStyledButton button = new QuickBattleStyledButton(x, 24 + row * rowHeight, buttonWidth, rowHeight - 4,
                label.get(), b -> {
                    action.run();
                    // Every label is reread, not just this one's, so text that depends on shared
                    // state, such as the key prompt, stays current.
                    labels.forEach((other, text) -> other.setMessage(text.get()));
                });
        labels.put(button, label);
        return addRenderableWidget(button);
    }

    private static Component label(String key, String value) {
        // The translation is resolved once, here, into literal text.
        return Component.literal(Component.translatable("quickbattle.config." + key).getString() + ": " + value);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (waitingForKey) {
            waitingForKey = false;
            // Escape cancels the rebinding and keeps the old key. Returning true also stops that
            // Escape from closing the screen.
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
                QuickBattleConfig.get().setQuickBattleKey(keyCode);
            }
            labels.forEach((button, text) -> button.setMessage(text.get()));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Done and Escape both end here, so either one saves.
        QuickBattleConfig.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the title sits on top of the widgets.
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFAEBFF);
    }

    /** Readable name of a GLFW key code; a negative code means unbound. */
    public static String getKeyDisplayName(int glfwKey) {
        if (glfwKey < 0) return "None";
        if (glfwKey == GLFW.GLFW_KEY_SPACE) return "Space";
        // Printable GLFW codes 33 to 96 equal their ASCII characters, so 65 shows as "A".
        if (glfwKey > GLFW.GLFW_KEY_SPACE && glfwKey <= GLFW.GLFW_KEY_GRAVE_ACCENT) return String.valueOf((char) glfwKey);
        if (glfwKey >= GLFW.GLFW_KEY_ESCAPE && glfwKey <= GLFW.GLFW_KEY_END) return NAVIGATION_KEYS[glfwKey - GLFW.GLFW_KEY_ESCAPE];
        if (glfwKey >= GLFW.GLFW_KEY_CAPS_LOCK && glfwKey <= GLFW.GLFW_KEY_PAUSE) return LOCK_KEYS[glfwKey - GLFW.GLFW_KEY_CAPS_LOCK];
        // 290 gives "F1" and 314 gives "F25".
        if (glfwKey >= GLFW.GLFW_KEY_F1 && glfwKey <= GLFW.GLFW_KEY_F25) return "F" + (glfwKey - GLFW.GLFW_KEY_F1 + 1);
        if (glfwKey >= GLFW.GLFW_KEY_KP_0 && glfwKey <= GLFW.GLFW_KEY_KP_EQUAL) return "Keypad " + KEYPAD_KEYS[glfwKey - GLFW.GLFW_KEY_KP_0];
        if (glfwKey >= GLFW.GLFW_KEY_LEFT_SHIFT && glfwKey <= GLFW.GLFW_KEY_MENU) return MODIFIER_KEYS[glfwKey - GLFW.GLFW_KEY_LEFT_SHIFT];
        // Any code outside the ranges above, e.g. 161, shows as "Key 161".
        return "Key " + glfwKey;
    }

    /** Name of a GLFW gamepad button (GLFW_GAMEPAD_BUTTON_* order). */
    public static String getControllerButtonDisplayName(int button) {
        // Out-of-range values such as 15 show as "Button 15".
        return button >= 0 && button < CONTROLLER_BUTTONS.length ? CONTROLLER_BUTTONS[button] : "Button " + button;
    }
}

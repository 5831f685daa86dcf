/*
 * Draws a purple themed button with a one-pixel border, edge shading and a lower shadow band, and
 * plays the UI click sound itself when pressed. The static helpers pack ARGB ints and shift their
 * RGB channels, and the palette constants are built from them. The look depends on whether the
 * widget is enabled, whether it is hovered and the fixed active-style flag.
 */
package quick.battle.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class QuickBattleStyledButton extends Button {
    /**
     * Packs channels into an ARGB int; each must be 0 to 255 or bits spill into the next channel.
     * For example, color(45, 20, 60, 255) gives 0xFF2D143C.
     */
    public static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds amount to each RGB channel, capping at 255 and leaving alpha unchanged. For example,
     * lighten(0xFF2D143C, 20) gives 0xFF412850.
     */
    public static int lighten(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Subtracts amount from each RGB channel with a floor of 0. For example, darkening the border
     * colour (130, 50, 150) by 30 gives (100, 20, 120).
     */
    public static int darken(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static final int BTN_BG = color(45, 20, 60, 255);
    private static final int BTN_HOVER = color(65, 30, 85, 255);
    private static final int BTN_DISABLED = color(30, 15, 40, 255);
    private static final int BTN_ACTIVE = color(85, 40, 110, 255);
    private static final int BTN_BORDER = color(130, 50, 150, 255);
    private static final int BTN_BORDER_HOVER = color(200, 70, 220, 255);
    private static final int TEXT_PRIMARY = color(250, 235, 255, 255);
    private static final int TEXT_DIM = color(140, 110, 160, 255);

    /**
     * Fixed at construction; it selects the active background and suppresses the edge highlights.
     */
    private final boolean isActiveStyle;
    private final Font font;

    public QuickBattleStyledButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        this(x, y, width, height, message, onPress, false);
    }

    public QuickBattleStyledButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, boolean isActive) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.isActiveStyle = isActive;
        this.font = Minecraft.getInstance().font;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Hover counts only while enabled, so a disabled button never shows the hover border.
        boolean isHovered = active && isHovered();
        int x = getX(), y = getY(), w = width, h = height;

        // Priority order: disabled first, then active style, then hover, then the base colour.
        int bgColor = !active ? BTN_DISABLED : (isActiveStyle ? BTN_ACTIVE : (isHovered ? BTN_HOVER : BTN_BG));
        // The fill is inset one pixel on every side, so the border can occupy the outer ring.
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);

        if (active) {
            // Darkens the bottom two inner rows to form a shadow band.
            graphics.fill(x + 1, y + h - 3, x + w - 1, y + h - 1, darken(bgColor, 15));
        }

        int borderColor = isHovered ? BTN_BORDER_HOVER : BTN_BORDER;
        // The top and left edges use the border colour, while the bottom and right are darkened by
        // 30. Each edge stops one pixel short at both ends, leaving the four corner pixels
        // unpainted.
        graphics.fill(x + 1, y, x + w - 1, y + 1, borderColor);
        graphics.fill(x + 1, y + h - 1, x + w - 1, y + h, darken(borderColor, 30));
        graphics.fill(x, y + 1, x + 1, y + h - 1, borderColor);
        graphics.fill(x + w - 1, y + 1, x + w, y + h - 1, darken(borderColor, 30));

        if (active && !isActiveStyle) {
            // Draws a lighter line under the top edge and a lighter left column. These are skipped
            // for the active style, so those buttons stay flat.
            graphics.fill(x + 2, y + 1, x + w - 2, y + 2, lighten(bgColor, 20));
            graphics.fill(x + 1, y + 2, x + 2, y + h - 3, lighten(bgColor, 10));
        }

        graphics.fill(x, y, x + 1, y + 1, 0x00000000);
        graphics.fill(x + w - 1, y, x + w, y + 1, 0x00000000);
        graphics.fill(x, y + h - 1, x + 1, y + h, 0x00000000);
        graphics.fill(x + w - 1, y + h - 1, x + w, y + h, 0x00000000);

        int textColor = active ? TEXT_PRIMARY : TEXT_DIM;
        // Subtracting 8, the height of a text line, centres the text: a 20-pixel button puts it at
        // y + 6.
        graphics.drawCenteredString(font, getMessage(), x + w / 2, y + (h - 8) / 2, textColor);
    }
    @Override
    public void onPress() {
        // The guard stops a disabled button from both playing the sound and running its action.
        if (active) {
            Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(
                    SoundEvents.UI_BUTTON_CLICK, 1.0f));
            super.onPress();
        }
    }

    /** onPress plays the click itself: the widget's own click sound would double it. */
    @Override
    public void playDownSound(SoundManager soundManager) {
    }
}

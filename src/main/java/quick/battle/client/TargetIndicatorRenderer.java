/*
 * Draws the client HUD for the nearest Pokémon picked by PokemonTargeting: a bracket reticle
 * projected from the entity's world position, plus an info panel with name, level, distance, win
 * chance, EV yield and a quick-battle hint. renderHUD turns its second argument into a partial
 * tick and passes it to renderHUDInternal, which reads entity and party data by reflection and
 * QuickBattleConfig for which special kinds block a quick battle. Static state is shared across
 * frames: the last move check (noUsableMove, selectedMoveName), which hasNoUsableBattleMove and
 * getSelectedMoveName also read, the reticle's rotation angle and timestamp, and a per-species EV
 * yield cache. Most reflective lookups catch every Throwable and return a default instead of
 * throwing.
 */
package quick.battle.client;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

import quick.battle.battle.QuickBattleCalculator;
import quick.battle.config.QuickBattleConfig;
import quick.battle.config.QuickBattleConfigScreen;
import quick.battle.integration.CobblemonIntegration;
import quick.battle.targeting.PokemonTargeting;

/**
 * Client-side renderer for target indicator and info overlay.
 */
public class TargetIndicatorRenderer {

    /**
     * HUD entry point. The second parameter is either a pre-computed partial tick
     * ({@code float}/{@code Number}) or a delta tracker object whose partial tick
     * is read via reflection.
     */
    public static void renderHUD(GuiGraphics graphics, Object partialTickOrTracker) {
        // Stays 0 if no branch below succeeds, for example for a null argument, whose getClass
        // call throws inside the first try and is absorbed. The reticle is then placed at the
        // entity's position with no interpolation inside the tick.
        float partialTick = 0f;
        // A Float is unboxed directly. Any other Number, such as a Double, is narrowed with
        // floatValue, so both branches give the same kind of value.
        if (partialTickOrTracker instanceof Float f) {
            partialTick = f;
        } else if (partialTickOrTracker instanceof Number n) {
            partialTick = n.floatValue();
        } else {
            // Delta tracker - call via reflection
            try {
                // The tracker is reached by reflection, so the entry point can take a tracker
                // object without compiling against its type. The call passes false as its single
                // boolean argument, and the cast throws if the result is not a Float. That error
                // lands in the catch and triggers the second attempt.
                java.lang.reflect.Method m = partialTickOrTracker.getClass()
                    .getMethod("getGameTimeDeltaPartialTick", boolean.class);
                partialTick = (Float) m.invoke(partialTickOrTracker, false);
            } catch (Throwable ignored) {
                // Fall back to getRealtimeDeltaTicks()
                try {
                    // A second try with a no-argument method. If it also fails, partialTick keeps
                    // its default of 0 and rendering still goes ahead.
                    java.lang.reflect.Method m = partialTickOrTracker.getClass()
                        .getMethod("getRealtimeDeltaTicks");
                    partialTick = (Float) m.invoke(partialTickOrTracker);
                } catch (Throwable ignored2) {}
            }
        }
        renderHUDInternal(graphics, partialTick);
    }
    
    /**
     * Written only by checkMoveAvailability, which resets it to false before each check. A failed
     * lookup therefore counts as "usable", and the warning appears only when the calculator
     * actually returned no move.
     */
    private static boolean noUsableMove = false;
    /**
     * Empty until a check finds a move. It is cleared again at the start of every check.
     */
    private static String selectedMoveName = "";
    /**
     * In degrees. renderScreenReticle advances it by elapsed wall-clock time, and it is only used
     * through cos and sin.
     */
    private static float rotationAngle = 0f; // For rotating scan lines
    /**
     * Scaled by 60 times the seconds elapsed, so this is degrees per 1/60 s. That gives 2 × 60 =
     * 120 degrees per second at any frame rate.
     */
    private static final float ROTATION_SPEED = 2.0f; // Degrees per frame
    /**
     * A value of 0 means no reticle frame has run yet, so the first frame only records the time
     * and does not rotate.
     */
    private static long lastUpdateTime = 0;
    
    // Color scheme
    private static final int PANEL_BG = 0xE8121019;           // Very dark translucent
    private static final int HEADER_BG = 0xF0231E2D;          // Dark header
    private static final int BORDER_COLOR = 0xFF502864;       // Muted purple border
    private static final int BORDER_HIGHLIGHT = 0xFF823CC8;   // Violet accent highlight
    private static final int ACCENT_RED = 0xFFDC2846;         // Red accent
    private static final int ACCENT_VIOLET = 0xFF823CC8;      // Violet accent
    private static final int TEXT_PRIMARY = 0xFFFAEBFF;       // Bright white
    private static final int TEXT_SECONDARY = 0xFFE6D2F0;     // Soft lavender white
    private static final int TEXT_DIM = 0xFF8C6EA0;           // Muted purple-gray for hints
    private static final int WARNING_COLOR = 0xFFFF8800;      // Orange warning
    private static final int DANGER_COLOR = 0xFFFF4444;       // Red danger
    private static final int COLOR_READY = 0xFF823CC8;        // Violet - ready to battle
    private static final int COLOR_OFFSCREEN = 0xFFDC2846;    // Red - pokemon off screen
    private static final int SHINY_GOLD = 0xFFFFD700;         // Gold for shiny Pokemon
    
    /**
     * Draws nothing if there is no target or no local player. The reticle is drawn before the
     * overlay switch is checked, so it can show even with the panel turned off.
     */
    private static void renderHUDInternal(GuiGraphics graphics, float partialTick) {
        Entity nearest = PokemonTargeting.getNearestPokemon();
        if (nearest == null) return;
        
        Minecraft mc = Minecraft.getInstance();
        // The distance calculation below needs the player entity, so drawing stops when there is
        // none.
        if (mc.player == null) return;
        
        // Check special Pokemon status up front
        boolean isShiny = isTargetShiny(nearest);
        // All five flags are fetched fresh by reflection every frame, whether or not the config
        // blocks that kind.
        boolean isLegendary = isTargetLegendary(nearest);
        boolean isMythical = isTargetMythical(nearest);
        boolean isUltraBeast = isTargetUltraBeast(nearest);
        boolean isParadox = isTargetParadox(nearest);
        
        // The first match wins, so a shiny legendary gets the shiny colour. Shiny blocks a quick
        // battle whatever the config says, while the other kinds block only when their allow
        // option is off. The chains that set preventedType and the symbol below repeat this order
        // and must be kept in step with it.
        boolean isPreventedSpecial = false;
        int preventedColor = SHINY_GOLD;
        
        if (isShiny) {
            isPreventedSpecial = true;
            preventedColor = SHINY_GOLD;
        } else if (!QuickBattleConfig.get().isAllowLegendary() && isLegendary) {
            isPreventedSpecial = true;
            preventedColor = 0xFFFFAA00; // Orange-gold
        } else if (!QuickBattleConfig.get().isAllowMythical() && isMythical) {
            isPreventedSpecial = true;
            preventedColor = 0xFFFF55FF; // Pink/Magenta
        } else if (!QuickBattleConfig.get().isAllowUltraBeast() && isUltraBeast) {
            isPreventedSpecial = true;
            preventedColor = 0xFF55FFFF; // Cyan
        } else if (!QuickBattleConfig.get().isAllowParadox() && isParadox) {
            isPreventedSpecial = true;
            preventedColor = 0xFFAA55FF; // Purple
        }
        
        // Draw reticle on the Pokemon in world space
        if (QuickBattleConfig.get().isShowReticle()) {
            // Gets the blocking state and colour so the reticle tints the same way as the panel
            // border.
            renderScreenReticle(graphics, mc, nearest, partialTick, isPreventedSpecial, preventedColor);
        }
        
        // Only draw the overlay if enabled
        if (!QuickBattleConfig.get().isShowOverlay()) return;
        
        // These are GUI-scaled sizes, the same space graphics.fill and drawString use, and not raw
        // window pixels.
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        
        // Get Pokemon info
        String pokemonName = getTargetName(nearest);
        // The straight-line distance between the target and the player entities, shown later with
        // one decimal place.
        float distance = nearest.distanceTo(mc.player);
        // A value of 0 means the level could not be read. The name is then shown without the "Lv."
        // suffix.
        int level = getTargetLevel(nearest);
        
        // Determine special type for overlay
        String preventedType = "";
        // Uses the same conditions as the colour chain above, so the label and colour always name
        // the same reason. It stays empty when nothing blocks the battle.
        if (isShiny) {
            preventedType = Component.translatable("quickbattle.overlay.shiny").getString();
        } else if (!QuickBattleConfig.get().isAllowLegendary() && isLegendary) {
            preventedType = Component.translatable("quickbattle.overlay.legendary").getString();
        } else if (!QuickBattleConfig.get().isAllowMythical() && isMythical) {
            preventedType = Component.translatable("quickbattle.overlay.mythical").getString();
        } else if (!QuickBattleConfig.get().isAllowUltraBeast() && isUltraBeast) {
            preventedType = Component.translatable("quickbattle.overlay.ultra_beast").getString();
        } else if (!QuickBattleConfig.get().isAllowParadox() && isParadox) {
            preventedType = Component.translatable("quickbattle.overlay.paradox").getString();
        }
        
        // Battle calculation
        checkMoveAvailability(); // Update availability (needed for warning)
        // Falls back to 0.0 on any failure, which shows as "0%" in the danger colour. The %.0f
        // format rounds, so 67.5 becomes "68%" followed by the translated win word.
        double winChance = calculateWinChance(nearest);
        // Built before the width pass because the same string is both measured and drawn.
        String winChanceStr = String.format("%.0f%% %s", winChance, Component.translatable("quickbattle.overlay.win").getString());
        int winChanceColor = getWinChanceColor(winChance);
        
        // EV yields
        int[] evYields = getTargetEVYields(nearest);
        // An empty string when all six yields are 0. That sets evWidth to 0 and skips the EV line.
        String evString = formatEVYields(evYields);
        
        // Overlay position: 0=bottom-left, 1=top-left, 2=top-right, 3=bottom-right
        int overlayPosition = QuickBattleConfig.get().getOverlayPosition();
        
        // Calculate dimensions
        int lineHeight = 9;
        int padding = 4;
        int headerHeight = 10;
        // The height always allows four body lines, even when the EV line is skipped. In that case
        // the hint moves up one row and the last row stays empty.
        int numLines = 4; // Name+Level, Distance, Win/Battle info, Hint (EV shares line with Win or has own)
        int bottomPadding = 2;
        int minWidth = 100; // Minimum width for visual consistency
        
        // Calculate max text width including borders and minimum width
        int nameWidth = mc.font.width(level > 0 ? pokemonName + " Lv." + level : pokemonName) + padding * 2;
        int distWidth = mc.font.width(String.format("◈ %.1fm", distance)) + padding * 2;
        int winWidth = mc.font.width(winChanceStr) + padding * 2;
        // The EV width counts only when there is an EV line to draw.
        int evWidth = !evString.isEmpty() ? mc.font.width(Component.translatable("quickbattle.overlay.ev").getString() + " " + evString) + padding * 2 : 0;
        
        // The hint width mirrors the hint drawn at the end. A blocked special uses the "battle
        // normally" text, no usable move draws no hint and gives width 0, and otherwise the bound
        // key or controller button text is used.
        int messageWidth = 0;
        if (isPreventedSpecial) {
            messageWidth = mc.font.width(Component.translatable("quickbattle.overlay.battle_normally").getString()) + padding * 2;
        } else if (!noUsableMove) {
            String bindingText;
            // GLFW is polled on each call, so the controller check runs twice per frame, once here
            // and once when the hint is drawn. Both calls normally agree.
            if (isControllerConnected()) {
                String buttonName = QuickBattleConfigScreen.getControllerButtonDisplayName(QuickBattleConfig.get().getControllerButton());
                bindingText = "[" + buttonName + "] " + Component.translatable("quickbattle.overlay.quick_battle").getString();
            } else {
                String keyName = QuickBattleConfigScreen.getKeyDisplayName(QuickBattleConfig.get().getQuickBattleKey());
                bindingText = "[" + keyName + "] " + Component.translatable("quickbattle.overlay.quick_battle").getString();
            }
            messageWidth = mc.font.width(bindingText) + padding * 2;
        }
        
        // The widest measured line wins, with a floor of 100. For example, widths of 90, 70, 110
        // and 0 give a 110-pixel box.
        int boxWidth = Math.max(minWidth, Math.max(nameWidth, Math.max(distWidth, Math.max(winWidth, Math.max(evWidth, messageWidth)))));
        // With the values above the height is 10 + 4 × 9 + 4 + 2 = 52 GUI pixels.
        int boxHeight = headerHeight + (numLines * lineHeight) + padding + bottomPadding;
        
        // Position based on config
        int boxX, boxY;
        // Keeps an 8-pixel margin from the chosen edges. Any value other than 1, 2 or 3 falls
        // through to bottom-left.
        switch (overlayPosition) {
            case 1: // Top-Left
                boxX = 8;
                boxY = 8;
                break;
            case 2: // Top-Right
                // For example, a 480-wide screen and a 120-wide box give boxX = 480 − 120 − 8 =
                // 352.
                boxX = screenWidth - boxWidth - 8;
                boxY = 8;
                break;
            case 3: // Bottom-Right
                boxX = screenWidth - boxWidth - 8;
                boxY = screenHeight - boxHeight - 8;
                break;
            case 0: // Bottom-Left (default)
            default:
                boxX = 8;
                boxY = screenHeight - boxHeight - 8;
                break;
        }
        
        // === PANEL BACKGROUND ===
        // Main panel
        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, PANEL_BG);
        
        // Header bar with darker base
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + headerHeight, HEADER_BG);
        
        // === BORDER EFFECTS ===
        // Outer border
        int borderColor = isPreventedSpecial ? preventedColor : (noUsableMove ? WARNING_COLOR : BORDER_COLOR);
        // The border colour is chosen in priority order: the blocking colour first, then orange
        // for no usable move, then the normal purple. Each edge is a 1-pixel strip. fill excludes
        // its far edge, so the right strip runs from boxX + boxWidth − 1 to boxX + boxWidth.
        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 1, borderColor); // Top
        graphics.fill(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, borderColor); // Bottom
        graphics.fill(boxX, boxY, boxX + 1, boxY + boxHeight, borderColor); // Left
        graphics.fill(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, borderColor); // Right
        
        // Top highlight line (bright accent)
        int highlightColor = isPreventedSpecial ? preventedColor : (noUsableMove ? WARNING_COLOR : BORDER_HIGHLIGHT);
        // A 1-pixel line just inside the top border, drawn over the header fill's first row.
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + 2, highlightColor);
        
        // Corner accent marks
        int cornerSize = 4;
        // Unless the target is blocked, the top-left and bottom-right corners are red and the
        // other two are violet. Each corner is a 4-pixel horizontal stroke and a 4-pixel vertical
        // stroke, inset 2 pixels from the edges.
        int accentColorRed = isPreventedSpecial ? preventedColor : ACCENT_RED; // Red corners
        int accentColorViolet = isPreventedSpecial ? preventedColor : BORDER_HIGHLIGHT;
        
        // Top-left corner
        graphics.fill(boxX + 2, boxY + 2, boxX + 2 + cornerSize, boxY + 3, accentColorRed);
        graphics.fill(boxX + 2, boxY + 2, boxX + 3, boxY + 2 + cornerSize, accentColorRed);
        // Top-right corner
        graphics.fill(boxX + boxWidth - 2 - cornerSize, boxY + 2, boxX + boxWidth - 2, boxY + 3, accentColorViolet);
        graphics.fill(boxX + boxWidth - 3, boxY + 2, boxX + boxWidth - 2, boxY + 2 + cornerSize, accentColorViolet);
        // Bottom-left corner
        graphics.fill(boxX + 2, boxY + boxHeight - 3, boxX + 2 + cornerSize, boxY + boxHeight - 2, accentColorViolet);
        graphics.fill(boxX + 2, boxY + boxHeight - 2 - cornerSize, boxX + 3, boxY + boxHeight - 2, accentColorViolet);
        // Bottom-right corner
        graphics.fill(boxX + boxWidth - 2 - cornerSize, boxY + boxHeight - 3, boxX + boxWidth - 2, boxY + boxHeight - 2, accentColorRed);
        graphics.fill(boxX + boxWidth - 3, boxY + boxHeight - 2 - cornerSize, boxX + boxWidth - 2, boxY + boxHeight - 2, accentColorRed);
        
        // Text is inset by the same 4-pixel padding added to every measured width, so the widest
        // line just fits.
        int textX = boxX + padding;
        int textY = boxY + padding;
        
        // === HEADER: Pokemon Name + Level ===
        String nameLevel = level > 0 ? pokemonName + " Lv." + level : pokemonName;
        if (isPreventedSpecial) {
            graphics.drawString(mc.font, nameLevel, textX, textY, preventedColor, false);
        } else {
            graphics.drawString(mc.font, nameLevel, textX, textY, TEXT_PRIMARY, false);
        }
        // Moves down by the header height rather than one line, so the body starts below the
        // header bar.
        textY += headerHeight;
        
        // === BODY: Info Lines ===
        // Distance with icon
        String distStr = String.format("◈ %.1fm", distance);
        graphics.drawString(mc.font, distStr, textX, textY, TEXT_SECONDARY, false);
        textY += lineHeight;
        
        // Battle prevention OR win chance
        if (isPreventedSpecial) {
            // Repeats the blocking order. Once shiny, legendary, mythical and ultra beast are
            // ruled out, the only way to be blocked is the paradox case, which gets the last
            // symbol.
            String symbol = isShiny ? "✦" : (isLegendary && !QuickBattleConfig.get().isAllowLegendary() ? "⚔"
                : (isMythical && !QuickBattleConfig.get().isAllowMythical() ? "✨"
                : (isUltraBeast && !QuickBattleConfig.get().isAllowUltraBeast() ? "⬡" : "⚡")));
            graphics.drawString(mc.font, symbol + " " + preventedType + "!", textX, textY, preventedColor, false);
            // Exactly one of these three branches draws this row, so the EV and hint rows always
            // start one line below the distance.
            textY += lineHeight;
        } else if (noUsableMove) {
            // No usable move - warn player
            graphics.drawString(mc.font, "⚠ " + Component.translatable("quickbattle.overlay.no_usable_move").getString(), textX, textY, WARNING_COLOR, false);
            textY += lineHeight;
        } else {
            // Show win chance
            graphics.drawString(mc.font, winChanceStr, textX, textY, winChanceColor, false);
            textY += lineHeight;
        }
        
        // EV yield line
        if (!evString.isEmpty()) {
            // Drawn only when some yield is positive. It takes the row the hint would otherwise
            // use.
            graphics.drawString(mc.font, Component.translatable("quickbattle.overlay.ev").getString() + " " + evString, textX, textY, ACCENT_VIOLET, false);
            textY += lineHeight;
        }
        
        // Hint line
        if (isPreventedSpecial) {
            // The hint goes on whichever row textY has reached, which is row three or four
            // depending on the EV line. No hint is drawn while noUsableMove is set.
            graphics.drawString(mc.font, Component.translatable("quickbattle.overlay.battle_normally").getString(), textX, textY, TEXT_DIM, false);
        } else if (!noUsableMove) {
            // Use controller button if a controller is connected, otherwise use keyboard key
            String bindingText;
            if (isControllerConnected()) {
                String buttonName = QuickBattleConfigScreen.getControllerButtonDisplayName(QuickBattleConfig.get().getControllerButton());
                bindingText = "[" + buttonName + "] " + Component.translatable("quickbattle.overlay.quick_battle").getString();
            } else {
                String keyName = QuickBattleConfigScreen.getKeyDisplayName(QuickBattleConfig.get().getQuickBattleKey());
                bindingText = "[" + keyName + "] " + Component.translatable("quickbattle.overlay.quick_battle").getString();
            }
            graphics.drawString(mc.font, bindingText, textX, textY, ACCENT_RED, false);
        }
    }
    
    /**
     * Check if a GLFW controller (gamepad) is currently connected.
     */
    private static boolean isControllerConnected() {
        // Scans every GLFW joystick slot. It returns true at the first device that is present and
        // has a gamepad mapping, so a joystick without a mapping does not switch the hint to
        // controller text.
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clears both shared fields first, so any early return or caught exception leaves them as
     * "usable, no name". It asks for the nearest target itself instead of taking one as a
     * parameter.
     */
    private static void checkMoveAvailability() {
        noUsableMove = false;
        selectedMoveName = "";
        try {
            Object playerPokemon = getSelectedPlayerPokemon();
            if (playerPokemon == null) return;
            
            // This re-reads the target, so it matches the caller's target only as long as
            // PokemonTargeting returns the same entity within the frame.
            Entity target = PokemonTargeting.getNearestPokemon();
            if (target == null) return;
            
            Object targetPokemon = CobblemonIntegration.getPokemonFromEntity(target);
            if (targetPokemon == null) return;
            
            // Select the best move against the target
            QuickBattleCalculator.SelectedMove selectedMove = QuickBattleCalculator.selectBestMove(playerPokemon, targetPokemon);
            
            // If no move selected, always warn the player that battling is not possible
            noUsableMove = (selectedMove == null);
            
            // The name is filled only when the calculator returned a move.
            if (selectedMove != null) {
                selectedMoveName = getMoveName(selectedMove.move());
            }
        } catch (Throwable t) {
            // Ignore
        }
    }
    
    /**
     * Returns the move's getName result as a string. The fixed fallback text is returned when the
     * method is missing, throws, or returns null.
     */
    private static String getMoveName(Object move) {
        try {
            java.lang.reflect.Method m = move.getClass().getMethod("getName");
            Object name = m.invoke(move);
            if (name == null) return "No Usable Move";
            return name.toString();
        } catch (Throwable t) {
            return "No Usable Move";
        }
    }
    
    /**
     * Check if player has no usable battle moves (all status moves).
     */
    public static boolean hasNoUsableBattleMove() {
        // Runs a fresh check, overwriting the shared fields. A later getSelectedMoveName call
        // therefore reflects the current target.
        checkMoveAvailability();
        return noUsableMove;
    }
    
    /**
     * Get the name of the selected move for the action bar.
     */
    public static String getSelectedMoveName() {
        // Returns the last check's result without recomputing. It stays empty until a check runs
        // on a target that has a usable move.
        return selectedMoveName;
    }
    
    /**
     * Aims at the middle of the entity's bounding box, at its interpolated position. It clamps the
     * projected point into the screen and draws glowing inward-facing brackets, a centre dot and,
     * while the point is on screen, rotating dotted scan lines.
     */
    private static void renderScreenReticle(GuiGraphics graphics, Minecraft mc, Entity target, float partialTick, boolean isSpecial, int specialColor) {
        // Get target world position (center of Pokemon)
        Vec3 targetPos = target.getPosition(partialTick).add(0, target.getBbHeight() * 0.5, 0);
        
        // Project to screen
        int[] screenPos = worldToScreen(mc, targetPos);
        // Null also covers points closer than 0.1 blocks in front of the camera. Targets behind
        // the view therefore get no reticle, and the clamp below only handles points in front but
        // outside the viewport.
        if (screenPos == null) return; // Behind camera
        
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        
        // Clamp to screen bounds with padding
        int centerX = screenPos[0];
        int centerY = screenPos[1];
        int padding = 30; // Keep arrows slightly visible
        
        boolean offScreen = false;
        // Any clamp marks the target as off screen and pins the reticle 30 GUI pixels from that
        // edge. For example, a projected x of −50 on a 480-wide screen becomes 30.
        if (centerX < padding) { centerX = padding; offScreen = true; }
        if (centerX > screenWidth - padding) { centerX = screenWidth - padding; offScreen = true; }
        if (centerY < padding) { centerY = padding; offScreen = true; }
        if (centerY > screenHeight - padding) { centerY = screenHeight - padding; offScreen = true; }
        
        // Update rotation angle for scan lines
        long currentTime = System.currentTimeMillis();
        // For example, 16 ms between frames gives 0.016 × 2 × 60 = 1.92 degrees. The wrap
        // subtracts 360 only once, which still works because the angle only feeds cos and sin.
        if (lastUpdateTime > 0) {
            float deltaTime = (currentTime - lastUpdateTime) / 1000.0f;
            rotationAngle += ROTATION_SPEED * deltaTime * 60f; // 60fps baseline
            if (rotationAngle >= 360f) rotationAngle -= 360f;
        }
        // Updated only on frames that draw the reticle. After frames without a target, the first
        // step covers the whole gap, turning the lines by a larger amount at once.
        lastUpdateTime = currentTime;
        
        // Choose color based on state
        int mainColor;
        int glowColor;
        
        if (isSpecial) {
            // Special Pokemon (Shiny/Legendary/Mythical/Ultra Beast/Paradox) - Use special color with faint glow
            mainColor = specialColor;
            // Keeps the special colour's RGB and replaces its top alpha byte with 0x40. For
            // example, 0xFFFFD700 becomes 0x40FFD700.
            int r = (specialColor >> 16) & 0xFF;
            int g = (specialColor >> 8) & 0xFF;
            int b = specialColor & 0xFF;
            glowColor = 0x40 << 24 | r << 16 | g << 8 | b;
        } else {
            // Normal Pokemon: Red when on screen, translucent red when off screen
            mainColor = offScreen ? 0xAAFF4444 : DANGER_COLOR;
            // A normal target uses a fixed translucent red glow. Its main colour drops to alpha
            // 0xAA when the reticle is pinned at an edge.
            glowColor = 0x40FF4444;
        }
        
        // Subtle pulsing effect for the arrows
        double pulseSpeed = isSpecial ? 200.0 : 350.0;
        // pulse moves between 0 and 1 with a period of 2π × pulseSpeed ms. That is about 1257 ms
        // for special targets and about 2199 ms for normal ones, so special targets pulse faster.
        double pulse = Math.sin(currentTime / pulseSpeed) * 0.5 + 0.5;
        float pulseAlpha = (float)pulse;
        
        // Arrow parameters - bracket arrows around the target
        int baseDistance = 14; // Distance from center
        // The cast truncates, so the offset is 0 to 3 most of the time and reaches 4 only at the
        // peak. The brackets therefore sit 14 to 18 pixels from the centre.
        int pulseOffset = (int)(4 * pulseAlpha); // Subtle pulsing
        int distance = baseDistance + pulseOffset;
        int arrowSize = 5; // Size of arrow arms
        int thickness = 2; // Line thickness
        
        // Draw "<" and ">" arrows
        // Left arrow (<)
        int leftX = centerX - distance;
        // Right arrow (>)
        int rightX = centerX + distance;
        
        // Draw glow first (larger, behind)
        int glowSize = arrowSize + 2;
        // The glow is larger, thicker and 1 pixel further out, and it is drawn before the sharp
        // arrows. Swapping the order would cover the sharp arrows with the translucent glow.
        int glowThickness = thickness + 1;
        
        // Draw glow arrows
        drawThickArrowLeft(graphics, leftX - 1, centerY, glowSize, glowThickness, glowColor);
        drawThickArrowRight(graphics, rightX + 1, centerY, glowSize, glowThickness, glowColor);
        
        // Draw main sharp arrows
        drawThickArrowLeft(graphics, leftX, centerY, arrowSize, thickness, mainColor);
        // The left arrow's tip is at leftX and its arms run further left, and the right arrow's
        // tip is at rightX with its arms running right. Both tips therefore point toward the
        // target.
        drawThickArrowRight(graphics, rightX, centerY, arrowSize, thickness, mainColor);
        
        // Center crosshair dot for precision
        graphics.fill(centerX - 1, centerY - 1, centerX + 1, centerY + 1, 0x40FF4444);
        
        // Draw rotating scan lines (only when not off-screen for cleaner look)
        if (!offScreen) {
            // The scan lines use alpha 0x30 with the glow's RGB for special targets, or a fixed
            // faint red otherwise.
            int scanColor = isSpecial ? ((glowColor & 0x00FFFFFF) | 0x30000000) : 0x30FF4444; // Faint version
            // A radius 3 pixels inside the brackets, from 11 to 15, so the lines stay between the
            // arrows.
            drawRotatingScanLines(graphics, centerX, centerY, distance - 3, rotationAngle, scanColor);
        }
    }
    
    /**
     * Draw a thick right-pointing arrow (like ">")
     */
    private static void drawThickArrowRight(GuiGraphics graphics, int x, int y, int size, int thickness, int color) {
        // Draw the upper diagonal line
        for (int i = 0; i <= size; i++) {
            // For each i from 0 to size it fills a block at (x + i, y − i) and another at (x + i,
            // y + i). The tip is at x and the arms open to the right, ending at x + size. With
            // thickness 2 each block is 2 wide and 3 tall, from y − 1 up to but not including y +
            // 2, because 2/2 = 1 in integer division.
            graphics.fill(x + i, y - i - thickness/2, x + i + thickness, y - i + thickness/2 + 1, color);
        }
        // Draw the lower diagonal line
        for (int i = 0; i <= size; i++) {
            // The lower arm mirrors the upper one across y. The two arms share the tip block at i
            // = 0.
            graphics.fill(x + i, y + i - thickness/2, x + i + thickness, y + i + thickness/2 + 1, color);
        }
    }
    
    /**
     * Draw a thick left-pointing arrow (like "<")
     */
    private static void drawThickArrowLeft(GuiGraphics graphics, int x, int y, int size, int thickness, int color) {
        // Draw the upper diagonal line
        for (int i = 0; i <= size; i++) {
            // A mirror of the right-pointing version: each block covers thickness columns ending
            // at column x − i, so the tip is at x and the arms open to the left.
            graphics.fill(x - i - thickness + 1, y - i - thickness/2, x - i + 1, y - i + thickness/2 + 1, color);
        }
        // Draw the lower diagonal line
        for (int i = 0; i <= size; i++) {
            // The lower arm mirrors the upper one. Both arms start at the shared tip.
            graphics.fill(x - i - thickness + 1, y + i - thickness/2, x - i + 1, y + i + thickness/2 + 1, color);
        }
    }
    
    /**
     * Draw rotating scan lines coming from the 4 sides of the arrows.
     * Creates a dynamic "scanning" effect toward the center.
     */
    private static void drawRotatingScanLines(GuiGraphics graphics, int centerX, int centerY, int radius, float angle, int color) {
        // Draw 4 scan lines at 90-degree intervals, each rotating
        for (int i = 0; i < 4; i++) {
            float lineAngle = (float)Math.toRadians(angle + (i * 90));
            
            // Calculate start point (at arrow position)
            int startX = centerX + (int)(Math.cos(lineAngle) * radius);
            // The outer end of each line, cast to whole pixels, at the given radius from the
            // centre.
            int startY = centerY + (int)(Math.sin(lineAngle) * radius);
            
            // Draw line segments (short dashes for cleaner look)
            int segments = 10;
            // Dots are placed at t = 0.2 up to 0.9 along the line from the centre toward the outer
            // end. The inner fifth of the line and the outer end stay empty.
            int startSegment = 2;
            for (int j = startSegment; j < segments; j++) {
                // j is converted to float before dividing, because integer division would make
                // every t equal to 0.
                float t = (float)j / segments;
                
                // Calculate interpolated position
                int x = (int)(centerX + (startX - centerX) * t);
                int y = (int)(centerY + (startY - centerY) * t);
                
                // Fade alpha towards center
                int baseAlpha = (color >> 24) & 0xFF;
                // Alpha shrinks as t grows, so the dots are brightest near the centre. With base
                // 0x30 = 48, t = 0.2 gives 38 and t = 0.9 gives 4, after truncation.
                int alpha = (int)(baseAlpha * (1 - t));
                int fadedColor = (alpha << 24) | (color & 0x00FFFFFF);
                
                // Each dot is one GUI pixel.
                graphics.fill(x, y, x + 1, y + 1, fadedColor);
            }
        }
    }
    
    /**
     * Convert 3D world position to screen coordinates.
     * Returns null if position is behind camera.
     */
    private static int[] worldToScreen(Minecraft mc, Vec3 worldPos) {
        // Get camera info
        net.minecraft.client.Camera camera = mc.gameRenderer.getMainCamera();
        // Works from the render camera's position and orientation rather than the player's eyes,
        // so the projection follows whatever viewpoint the camera has.
        Vec3 cameraPos = camera.getPosition();
        
        // Calculate vector from camera to target
        double dx = worldPos.x - cameraPos.x;
        // The offset from the camera to the target, in world axes.
        double dy = worldPos.y - cameraPos.y;
        double dz = worldPos.z - cameraPos.z;
        
        // Simple perspective projection
        // Get camera rotation
        org.joml.Vector3f lookVec3f = camera.getLookVector();
        // The up vector is used as given. The maths below assumes it is at right angles to the
        // look vector.
        org.joml.Vector3f upVec3f = camera.getUpVector();
        double lookX = lookVec3f.x, lookY = lookVec3f.y, lookZ = lookVec3f.z;
        double upX = upVec3f.x, upY = upVec3f.y, upZ = upVec3f.z;
        
        // Calculate right vector (cross product of look and up)
        double rightX = lookY * upZ - lookZ * upY;
        double rightY = lookZ * upX - lookX * upZ;
        double rightZ = lookX * upY - lookY * upX;
        double rightLen = Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
        // Normalises only when the length is not near zero. A near-zero vector is left as it is
        // rather than divided by a tiny number.
        if (rightLen > 0.001) {
            rightX /= rightLen;
            rightY /= rightLen;
            rightZ /= rightLen;
        }
        
        // Project points
        double forward = dx * lookX + dy * lookY + dz * lookZ;
        double right = dx * rightX + dy * rightY + dz * rightZ;
        double up = dx * upX + dy * upY + dz * upZ;
        
        // Check if behind camera
        if (forward <= 0.1) return null;
        
        // Calculate field of view based on game settings
        double fov = mc.options.fov().get();
        // Treats the configured FOV, in degrees, as the vertical field of view, since only the x
        // axis is divided by the aspect ratio below. For example, 70 gives tan(35°) ≈ 0.700.
        double halfFovRad = Math.toRadians(fov / 2.0);
        double tanHalfFov = Math.tan(halfFovRad);
        
        // Calculate screen position (actual pixels)
        int winW = mc.getWindow().getWidth();
        // Raw window pixel sizes. They are used for the aspect ratio and for the pixel conversion
        // before scaling down.
        int winH = mc.getWindow().getHeight();
        // Uses floating-point division, so a 1920 × 1080 window gives about 1.778.
        double aspect = (double)winW / winH;
        
        // Normalize device coordinates [-1, 1]
        double ndcX = (right / forward) / (tanHalfFov * aspect);
        // For example, a target 10 forward, 2 right and 1 up, with FOV 70 on a 1920 × 1080 window,
        // gives ndcX = 0.2 / (0.700 × 1.778) ≈ 0.161 and ndcY = 0.1 / 0.700 ≈ 0.143.
        double ndcY = (up / forward) / tanHalfFov;
        
        // Convert to screen pixels
        double pixelX = (ndcX + 1) * 0.5 * winW;
        // Continuing the example: pixelX = 1.161 × 0.5 × 1920 ≈ 1114 and pixelY = 0.857 × 0.5 ×
        // 1080 ≈ 463.
        double pixelY = (1 - ndcY) * 0.5 * winH; // Flip Y axis for screen coords
        
        // Convert to scaled GUI coords
        double guiScale = mc.getWindow().getGuiScale();
        // Dividing by the GUI scale gives the space the HUD draws in. At scale 3 the example lands
        // at (371, 154) after truncation. Points outside the viewport are still returned, and the
        // caller clamps them.
        int guiX = (int)(pixelX / guiScale);
        int guiY = (int)(pixelY / guiScale);
        
        return new int[]{guiX, guiY};
    }
    
    /**
     * Tries the species name through getPokemon, getSpecies and getName. It falls back to the
     * entity's own display name when any step is missing, returns null or throws.
     */
    private static String getTargetName(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData != null) {
                java.lang.reflect.Method getSpecies = pokemonData.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemonData);
                if (species != null) {
                    java.lang.reflect.Method getName = species.getClass().getMethod("getName");
                    Object name = getName.invoke(species);
                    if (name != null) return name.toString();
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
        // The fallback also covers entities with no getPokemon method, so any targeted entity gets
        // a name.
        return target.getName().getString();
    }
    
    /**
     * Returns 0 when the data or getLevel is missing or returns something that is not a Number.
     * The caller reads 0 as "don't show the level".
     */
    private static int getTargetLevel(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return 0;
            
            java.lang.reflect.Method getLevel = pokemonData.getClass().getMethod("getLevel");
            Object level = getLevel.invoke(pokemonData);
            // Any Number type is accepted and narrowed to int.
            if (level instanceof Number) return ((Number) level).intValue();
        } catch (Throwable t) {
            // Ignore
        }
        return 0;
    }
    
    /**
     * Follows the same getPokemon path as the other flag checks. It counts as shiny only when
     * getShiny returns an actual Boolean true.
     */
    private static boolean isTargetShiny(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return false;
            
            // Try getShiny() method
            java.lang.reflect.Method getShiny = pokemonData.getClass().getMethod("getShiny");
            Object shiny = getShiny.invoke(pokemonData);
            // A null or non-Boolean result falls through to false.
            if (shiny instanceof Boolean) return (Boolean) shiny;
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Legendary status is read through isLegendary on the Pokémon data. Any failure counts as not
     * legendary, so the target is never blocked for that reason.
     */
    private static boolean isTargetLegendary(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return false;
            
            // Try isLegendary() method
            java.lang.reflect.Method isLegendary = pokemonData.getClass().getMethod("isLegendary");
            Object result = isLegendary.invoke(pokemonData);
            if (result instanceof Boolean) return (Boolean) result;
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Same pattern with isMythical. A missing method or an exception means not mythical.
     */
    private static boolean isTargetMythical(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return false;
            
            java.lang.reflect.Method isMythical = pokemonData.getClass().getMethod("isMythical");
            Object result = isMythical.invoke(pokemonData);
            if (result instanceof Boolean) return (Boolean) result;
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Same pattern with isUltraBeast, defaulting to false.
     */
    private static boolean isTargetUltraBeast(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return false;
            
            java.lang.reflect.Method isUltraBeast = pokemonData.getClass().getMethod("isUltraBeast");
            Object result = isUltraBeast.invoke(pokemonData);
            if (result instanceof Boolean) return (Boolean) result;
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Paradox is detected by asking the Pokémon data whether it carries the "paradox" label. Any
     * failure gives false.
     */
    private static boolean isTargetParadox(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            if (pokemonData == null) return false;
            
            // Check for "paradox" label - method is hasLabels(String...)
            java.lang.reflect.Method hasLabels = pokemonData.getClass().getMethod("hasLabels", String[].class);
            // The array is cast to Object so invoke passes it as the single String... argument.
            // Without the cast, its elements would be spread out as the argument list.
            Object result = hasLabels.invoke(pokemonData, (Object) new String[]{"paradox"});
            if (result instanceof Boolean) return (Boolean) result;
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }
    
    /**
     * Returns 0.0 when there is no usable party member, no target data, or an exception. Otherwise
     * it gives the calculator's chance for the best move, which the caller treats as a percentage.
     */
    private static double calculateWinChance(Entity target) {
        try {
            Object playerPokemon = getSelectedPlayerPokemon();
            if (playerPokemon == null) return 0.0;
            
            Object targetPokemon = CobblemonIntegration.getPokemonFromEntity(target);
            if (targetPokemon == null) return 0.0;
            
            // Use best move (highest success chance) for the percentage display
            return QuickBattleCalculator.calculateBestMoveSuccessChance(playerPokemon, targetPokemon);
        } catch (Throwable t) {
            return 0.0;
        }
    }
    
    /**
     * Each threshold includes its boundary: 75 and above is green, 50 is yellow, 25 is orange, and
     * anything lower is red. For example, 49.9 is orange.
     */
    private static int getWinChanceColor(double winChance) {
        if (winChance >= 75) return 0xFF44FF44;      // Green - high chance
        if (winChance >= 50) return 0xFFFFFF44;      // Yellow - medium chance
        if (winChance >= 25) return 0xFFFFAA44;      // Orange - low chance
        return DANGER_COLOR;                          // Red - very low chance
    }
    
    // Cache for EV yields to avoid repeated file reads
    private static final java.util.Map<String, int[]> evYieldCache = new java.util.HashMap<>();
    
    /**
     * Returns six values in the order hp, attack, defence, special attack, special defence, speed.
     * Results are cached per species in evYieldCache and returned as the same array instance, so
     * callers must not modify the array. Missing data gives a fresh zero array.
     */
    private static int[] getTargetEVYields(Entity target) {
        try {
            java.lang.reflect.Method getPokemonMethod = target.getClass().getMethod("getPokemon");
            Object pokemonData = getPokemonMethod.invoke(target);
            // A new zeroed array each time, so it is never shared through the cache.
            if (pokemonData == null) return new int[6];
            
            // Get species and its resource identifier
            String speciesName = null;
            // The default namespace, used when the species' identifier cannot be read.
            String namespace = "cobblemon";
            try {
                java.lang.reflect.Method getSpecies = pokemonData.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemonData);
                
                if (species != null) {
                    // Try to get resourceIdentifier field directly
                    try {
                        // Reads a private field of the species, so setAccessible is needed. Its
                        // path and namespace form both the resource path and the cache key.
                        java.lang.reflect.Field resourceIdField = species.getClass().getDeclaredField("resourceIdentifier");
                        resourceIdField.setAccessible(true);
                        Object resourceId = resourceIdField.get(species);
                        if (resourceId != null) {
                            java.lang.reflect.Method getPath = resourceId.getClass().getMethod("getPath");
                            java.lang.reflect.Method getNamespace = resourceId.getClass().getMethod("getNamespace");
                            speciesName = (String) getPath.invoke(resourceId);
                            namespace = (String) getNamespace.invoke(resourceId);
                        }
                    } catch (Throwable t2) {
                        // Fallback to getName
                        try {
                            // The fallback key is the lowercased display name with the default
                            // namespace. A non-String name throws here and leaves speciesName
                            // null.
                            java.lang.reflect.Method getName = species.getClass().getMethod("getName");
                            speciesName = ((String) getName.invoke(species)).toLowerCase();
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable t) {}
            
            // Without a species name nothing is cached, so the next frame tries again.
            if (speciesName == null) return new int[6];
            
            // Check cache first
            String cacheKey = namespace + ":" + speciesName;
            // The key is "namespace:species". Species whose file is not found are cached as zeros
            // too, so each species is looked up at most once while the class is loaded.
            if (evYieldCache.containsKey(cacheKey)) {
                return evYieldCache.get(cacheKey);
            }
            
            // Load from JSON file
            int[] evYields = loadEvYieldsFromJson(namespace, speciesName);
            // The cache has no size limit and is never cleared in this code.
            evYieldCache.put(cacheKey, evYields);
            return evYields;
            
        } catch (Throwable t) {
            // Ignore
        }
        return new int[6];
    }
    
    /**
     * Looks for the species file under generation1 to generation9 and then directly under species,
     * and loads the first one it finds. The result is a six-slot array in the same order as the
     * cache, all zeros if nothing is found.
     */
    private static int[] loadEvYieldsFromJson(String namespace, String speciesId) {
        int[] evYields = new int[6];
        
        // The outer catch returns the zero array on any unexpected error.
        try {
            // Cobblemon species files are in generation-specific folders
            String[] generations = {"generation1", "generation2", "generation3", "generation4", 
                                   "generation5", "generation6", "generation7", "generation8", "generation9", ""};
            
            // Try to get resource from Cobblemon's classloader
            ClassLoader cobblemonLoader = null;
            try {
                // Resources are looked up through the class loader of the mod's main class, where
                // its bundled data files live. If that class cannot be loaded, the method returns
                // zeros without searching.
                Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
                cobblemonLoader = cobblemonClass.getClassLoader();
            } catch (Exception e) {
                // Cobblemon not available
                return evYields;
            }
            
            // The empty entry in the list builds a path with no generation folder, and that path
            // is tried last.
            for (String gen : generations) {
                String path;
                if (gen.isEmpty()) {
                    path = "data/" + namespace + "/species/" + speciesId + ".json";
                } else {
                    path = "data/" + namespace + "/species/" + gen + "/" + speciesId + ".json";
                }
                
                // try-with-resources closes the stream. A null stream means that folder has no
                // file, so the loop moves on.
                try (java.io.InputStream is = cobblemonLoader.getResourceAsStream(path)) {
                    if (is == null) continue;
                    
                    try (java.io.InputStreamReader reader = new java.io.InputStreamReader(is)) {
                        // Parsed with Gson. A file whose top level is not an object throws here
                        // and is caught below, which moves the search to the next folder.
                        com.google.gson.JsonObject speciesJson = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                        
                        // Yields missing from the object stay 0. The keys spell defence with a
                        // "c".
                        if (speciesJson.has("evYield")) {
                            com.google.gson.JsonObject evYieldObj = speciesJson.getAsJsonObject("evYield");
                            if (evYieldObj.has("hp")) evYields[0] = evYieldObj.get("hp").getAsInt();
                            if (evYieldObj.has("attack")) evYields[1] = evYieldObj.get("attack").getAsInt();
                            // getAsInt throws on a value that is not a number, which abandons this
                            // file and keeps the search going.
                            if (evYieldObj.has("defence")) evYields[2] = evYieldObj.get("defence").getAsInt();
                            if (evYieldObj.has("special_attack")) evYields[3] = evYieldObj.get("special_attack").getAsInt();
                            if (evYieldObj.has("special_defence")) evYields[4] = evYieldObj.get("special_defence").getAsInt();
                            if (evYieldObj.has("speed")) evYields[5] = evYieldObj.get("speed").getAsInt();
                        }
                        
                        // Returns as soon as a file parses, even if it has no evYield object. In
                        // that case the result is all zeros.
                        return evYields; // Found and loaded, return immediately
                    }
                } catch (Exception e) {
                    // Unreadable file in this generation, try next
                }
            }
            
        } catch (Exception e) {
            // Ignore errors
        }
        
        return evYields;
    }
    
    /**
     * Turns a map of stat keys to numbers into the same six-slot array, matching on the lowercased
     * key text. The checks run in order: "hp" first, then plain attack or defence only when the
     * key has no "special" in it, then the special forms, then speed. For example,
     * "SPECIAL_ATTACK" lands in slot 3.
     */
    private static int[] parseEvYieldMap(Object evYieldMap) {
        int[] evYields = new int[6];
        
        // Anything that is not a Map gives all zeros. Entries whose value is not a Number are
        // skipped.
        if (evYieldMap instanceof java.util.Map<?, ?> evMap) {
            for (java.util.Map.Entry<?, ?> entry : evMap.entrySet()) {
                Object stat = entry.getKey();
                Object value = entry.getValue();
                
                if (value instanceof Number) {
                    int evValue = ((Number) value).intValue();
                    String statName = stat.toString().toLowerCase();
                    
                    // Only the first matching rule applies. If two keys map to the same slot, the
                    // later entry in the map's iteration order wins.
                    if (statName.contains("hp")) evYields[0] = evValue;
                    else if (statName.contains("attack") && !statName.contains("special")) evYields[1] = evValue;
                    else if (statName.contains("defence") && !statName.contains("special")) evYields[2] = evValue;
                    else if (statName.contains("special_attack") || statName.contains("specialattack")) evYields[3] = evValue;
                    else if (statName.contains("special_defence") || statName.contains("specialdefence")) evYields[4] = evValue;
                    else if (statName.contains("speed")) evYields[5] = evValue;
                }
            }
        }
        
        return evYields;
    }
    
    /**
     * Lists only the positive yields, each as the number and the translated stat name, separated
     * by spaces. For example, {0, 2, 0, 0, 0, 1} becomes "2 <atk> 1 <spe>". An input of all zeros
     * gives an empty string.
     */
    private static String formatEVYields(int[] evYields) {
        StringBuilder sb = new StringBuilder();
        // Indexed in parallel with the yield array, so that array must not be longer than six.
        String[] translationKeys = {"quickbattle.stat.hp", "quickbattle.stat.atk", "quickbattle.stat.def", "quickbattle.stat.spa", "quickbattle.stat.spd", "quickbattle.stat.spe"};
        
        for (int i = 0; i < evYields.length; i++) {
            if (evYields[i] > 0) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(evYields[i]).append(" ").append(Component.translatable(translationKeys[i]).getString());
            }
        }
        return sb.toString();
    }
    
    // === Damage Calculation ===
    
    private static Object getSelectedPlayerPokemon() {
        // Reads the client party through private static and instance fields (storage, then
        // selectedSlot, party and slots). It returns the selected slot's Pokémon if it is present
        // and not fainted, otherwise the first such Pokémon in the party, or null.
        try {
            Class<?> clientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            Field storageField = clientClass.getDeclaredField("storage");
            storageField.setAccessible(true);
            // A static field, so get is called with null.
            Object storage = storageField.get(null);
            if (storage == null) return null;
            
            Field selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
            selectedSlotField.setAccessible(true);
            int selectedSlot = selectedSlotField.getInt(storage);
            
            Field partyField = storage.getClass().getDeclaredField("party");
            partyField.setAccessible(true);
            Object party = partyField.get(storage);
            if (party == null) return null;
            
            Field slotsField = party.getClass().getDeclaredField("slots");
            slotsField.setAccessible(true);
            Object slotsObj = slotsField.get(party);
            // Returns null unless slots is a List. The pattern variable binds it for the bounds
            // check and loop below.
            if (!(slotsObj instanceof java.util.List<?> slots)) return null;
            
            // Checking the range first keeps a stale or negative selectedSlot from throwing.
            if (selectedSlot >= 0 && selectedSlot < slots.size()) {
                Object pokemon = slots.get(selectedSlot);
                if (pokemon != null && !isFainted(pokemon)) return pokemon;
            }
            
            // Fall back to the first non-fainted party member
            for (Object pokemon : slots) {
                // Empty slots, which are null, and fainted members are skipped.
                if (pokemon != null && !isFainted(pokemon)) return pokemon;
            }
        } catch (Throwable t) {}
        return null;
    }
    
    /**
     * Returns false when the check fails, so a Pokémon whose state cannot be read counts as able
     * to battle.
     */
    private static boolean isFainted(Object pokemon) {
        try {
            java.lang.reflect.Method m = pokemon.getClass().getMethod("isFainted");
            return (Boolean) m.invoke(pokemon);
        } catch (Throwable t) { return false; }
    }
    
    /**
     * Defaults to 1 on any failure, including a return value that is not an Integer.
     */
    private static int getLevel(Object pokemon) {
        try {
            java.lang.reflect.Method m = pokemon.getClass().getMethod("getLevel");
            return (Integer) m.invoke(pokemon);
        } catch (Throwable t) { return 1; }
    }
    
    /**
     * The first entry of the move set, or null if any step is missing or throws.
     */
    private static Object getFirstMove(Object pokemon) {
        try {
            java.lang.reflect.Method getMoveSet = pokemon.getClass().getMethod("getMoveSet");
            Object moveSet = getMoveSet.invoke(pokemon);
            java.lang.reflect.Method get = moveSet.getClass().getMethod("get", int.class);
            return get.invoke(moveSet, 0);
        } catch (Throwable t) { return null; }
    }
    
    /**
     * Power is truncated to an int, so 80.5 becomes 80. It returns 0 when no number can be read.
     */
    private static int getMovePower(Object move) {
        try {
            java.lang.reflect.Method m = move.getClass().getMethod("getPower");
            Object result = m.invoke(move);
            if (result instanceof Double) return ((Double) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable t) {}
        return 0;
    }
    
    private static Object getMoveType(Object move) {
        try {
            java.lang.reflect.Method m = move.getClass().getMethod("getType");
            return m.invoke(move);
        } catch (Throwable t) { return null; }
    }
    
    /**
     * Compares the move's category to the PHYSICAL constant. Any failure, including a null
     * category, defaults to physical.
     */
    private static boolean isPhysicalMove(Object move) {
        try {
            java.lang.reflect.Method m = move.getClass().getMethod("getDamageCategory");
            Object category = m.invoke(move);
            Class<?> categoriesClass = Class.forName("com.cobblemon.mod.common.api.moves.categories.DamageCategories");
            Field physicalField = categoriesClass.getDeclaredField("PHYSICAL");
            Object physical = physicalField.get(null);
            return category.equals(physical);
        } catch (Throwable t) { return true; } // Default to physical
    }
    
    /**
     * Compares the move's category to the STATUS constant. Any failure means "not a status move".
     */
    private static boolean isStatusMove(Object move) {
        try {
            java.lang.reflect.Method m = move.getClass().getMethod("getDamageCategory");
            Object category = m.invoke(move);
            // Get STATUS field using reflection
            Class<?> categoriesClass = Class.forName("com.cobblemon.mod.common.api.moves.categories.DamageCategories");
            Field statusField = categoriesClass.getDeclaredField("STATUS");
            // setAccessible is called in case the constant is not public.
            statusField.setAccessible(true);
            Object status = statusField.get(null);
            return category.equals(status);
        } catch (Throwable t) { return false; }
    }
    
    /**
     * The Pokémon's primary type object, or null if it cannot be read.
     */
    private static Object getPrimaryType(Object pokemon) {
        try {
            java.lang.reflect.Method m = pokemon.getClass().getMethod("getPrimaryType");
            return m.invoke(pokemon);
        } catch (Throwable t) { return null; }
    }
    
    /**
     * May be null for single-type Pokémon as well as on failure. Callers skip a null type.
     */
    private static Object getSecondaryType(Object pokemon) {
        try {
            java.lang.reflect.Method m = pokemon.getClass().getMethod("getSecondaryType");
            return m.invoke(pokemon);
        } catch (Throwable t) { return null; }
    }
    
    /**
     * Calls the named method with no arguments and expects an Integer. It returns 50 on any
     * failure.
     */
    private static int getStat(Object pokemon, String methodName) {
        try {
            java.lang.reflect.Method m = pokemon.getClass().getMethod(methodName);
            return (Integer) m.invoke(pokemon);
        } catch (Throwable t) { return 50; }
    }
    
    /**
     * Multiplies the matchup against each defending type, treating a missing type as neutral. For
     * example, ice against a grass/ground Pokémon gives 2 × 2 = 4.0, and electric against
     * water/ground gives 2 × 0 = 0.0.
     */
    private static double getTypeEffectiveness(Object moveType, Object defPrimary, Object defSecondary) {
        if (moveType == null) return 1.0;
        
        try {
            String moveTypeName = getTypeName(moveType);
            String defPrimaryName = defPrimary != null ? getTypeName(defPrimary) : null;
            String defSecondaryName = defSecondary != null ? getTypeName(defSecondary) : null;
            
            // Starts neutral, so with no readable defending types the result is 1.0.
            double effectiveness = 1.0;
            
            // Simplified type chart - check common weaknesses/resistances
            if (defPrimaryName != null) {
                // The move's type is compared to each defending type separately, and the results
                // are multiplied.
                effectiveness *= getSimpleEffectiveness(moveTypeName, defPrimaryName);
            }
            if (defSecondaryName != null) {
                effectiveness *= getSimpleEffectiveness(moveTypeName, defSecondaryName);
            }
            
            return effectiveness;
        } catch (Throwable t) {
            return 1.0;
        }
    }
    
    /**
     * Returns the lowercased name, which is the form getSimpleEffectiveness compares against. It
     * falls back to "normal" on failure.
     */
    private static String getTypeName(Object type) {
        try {
            java.lang.reflect.Method m = type.getClass().getMethod("getName");
            return m.invoke(type).toString().toLowerCase();
        } catch (Throwable t) { return "normal"; }
    }
    
    /**
     * Compares lowercase type names. It checks the doubled pairs first, then the halved ones, then
     * the immunities, and returns at the first match. Any pair not listed gives 1.0.
     */
    private static double getSimpleEffectiveness(String attackType, String defenseType) {
        // Super effective (2x)
        if (attackType.equals("fire") && (defenseType.equals("grass") || defenseType.equals("ice") || 
            defenseType.equals("bug") || defenseType.equals("steel"))) return 2.0;
        // Each rule checks one attacking type against a list of defending types. For example,
        // water against rock returns 2.0 here.
        if (attackType.equals("water") && (defenseType.equals("fire") || defenseType.equals("ground") || 
            defenseType.equals("rock"))) return 2.0;
        if (attackType.equals("grass") && (defenseType.equals("water") || defenseType.equals("ground") || 
            defenseType.equals("rock"))) return 2.0;
        if (attackType.equals("electric") && (defenseType.equals("water") || defenseType.equals("flying"))) return 2.0;
        if (attackType.equals("ice") && (defenseType.equals("grass") || defenseType.equals("ground") || 
            defenseType.equals("flying") || defenseType.equals("dragon"))) return 2.0;
        if (attackType.equals("fighting") && (defenseType.equals("normal") || defenseType.equals("ice") || 
            defenseType.equals("rock") || defenseType.equals("dark") || defenseType.equals("steel"))) return 2.0;
        if (attackType.equals("poison") && (defenseType.equals("grass") || defenseType.equals("fairy"))) return 2.0;
        if (attackType.equals("ground") && (defenseType.equals("fire") || defenseType.equals("electric") || 
            defenseType.equals("poison") || defenseType.equals("rock") || defenseType.equals("steel"))) return 2.0;
        if (attackType.equals("flying") && (defenseType.equals("grass") || defenseType.equals("fighting") || 
            defenseType.equals("bug"))) return 2.0;
        if (attackType.equals("psychic") && (defenseType.equals("fighting") || defenseType.equals("poison"))) return 2.0;
        if (attackType.equals("bug") && (defenseType.equals("grass") || defenseType.equals("psychic") || 
            defenseType.equals("dark"))) return 2.0;
        if (attackType.equals("rock") && (defenseType.equals("fire") || defenseType.equals("ice") || 
            defenseType.equals("flying") || defenseType.equals("bug"))) return 2.0;
        if (attackType.equals("ghost") && (defenseType.equals("psychic") || defenseType.equals("ghost"))) return 2.0;
        if (attackType.equals("dragon") && defenseType.equals("dragon")) return 2.0;
        if (attackType.equals("dark") && (defenseType.equals("psychic") || defenseType.equals("ghost"))) return 2.0;
        if (attackType.equals("steel") && (defenseType.equals("ice") || defenseType.equals("rock") || defenseType.equals("fairy"))) return 2.0;
        if (attackType.equals("fairy") && (defenseType.equals("fighting") || defenseType.equals("dragon") || 
            defenseType.equals("dark"))) return 2.0;
        
        // Not very effective (0.5x)
        if (attackType.equals("normal") && (defenseType.equals("rock") || defenseType.equals("steel"))) return 0.5;
        // Halved pairs are reached only when no doubled rule matched. For example, fire against
        // water returns 0.5.
        if (attackType.equals("fire") && (defenseType.equals("fire") || defenseType.equals("water") || 
            defenseType.equals("rock") || defenseType.equals("dragon"))) return 0.5;
        if (attackType.equals("water") && (defenseType.equals("water") || defenseType.equals("grass") || 
            defenseType.equals("dragon"))) return 0.5;
        if (attackType.equals("grass") && (defenseType.equals("fire") || defenseType.equals("grass") || 
            defenseType.equals("poison") || defenseType.equals("flying") || defenseType.equals("bug") || 
            defenseType.equals("dragon") || defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("electric") && (defenseType.equals("electric") || defenseType.equals("grass") || 
            defenseType.equals("dragon"))) return 0.5;
        if (attackType.equals("ice") && (defenseType.equals("fire") || defenseType.equals("water") || 
            defenseType.equals("ice") || defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("fighting") && (defenseType.equals("poison") || defenseType.equals("flying") || 
            defenseType.equals("psychic") || defenseType.equals("bug") || defenseType.equals("fairy"))) return 0.5;
        if (attackType.equals("poison") && (defenseType.equals("poison") || defenseType.equals("ground") || 
            defenseType.equals("rock") || defenseType.equals("ghost"))) return 0.5;
        if (attackType.equals("ground") && (defenseType.equals("grass") || defenseType.equals("bug"))) return 0.5;
        if (attackType.equals("flying") && (defenseType.equals("electric") || defenseType.equals("rock") || 
            defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("psychic") && (defenseType.equals("psychic") || defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("bug") && (defenseType.equals("fire") || defenseType.equals("fighting") || 
            defenseType.equals("poison") || defenseType.equals("flying") || defenseType.equals("ghost") || 
            defenseType.equals("steel") || defenseType.equals("fairy"))) return 0.5;
        if (attackType.equals("rock") && (defenseType.equals("fighting") || defenseType.equals("ground") || 
            defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("ghost") && defenseType.equals("dark")) return 0.5;
        if (attackType.equals("dragon") && defenseType.equals("steel")) return 0.5;
        if (attackType.equals("dark") && (defenseType.equals("fighting") || defenseType.equals("dark") || 
            defenseType.equals("fairy"))) return 0.5;
        if (attackType.equals("steel") && (defenseType.equals("fire") || defenseType.equals("water") || 
            defenseType.equals("electric") || defenseType.equals("steel"))) return 0.5;
        if (attackType.equals("fairy") && (defenseType.equals("fire") || defenseType.equals("poison") || 
            defenseType.equals("steel"))) return 0.5;
        
        // Immunities (0x)
        if (attackType.equals("normal") && defenseType.equals("ghost")) return 0.0;
        // Immunities are checked last. For example, ground against flying returns 0.0 because
        // neither earlier group lists that pair.
        if (attackType.equals("electric") && defenseType.equals("ground")) return 0.0;
        if (attackType.equals("fighting") && defenseType.equals("ghost")) return 0.0;
        if (attackType.equals("poison") && defenseType.equals("steel")) return 0.0;
        if (attackType.equals("ground") && defenseType.equals("flying")) return 0.0;
        if (attackType.equals("psychic") && defenseType.equals("dark")) return 0.0;
        if (attackType.equals("ghost") && defenseType.equals("normal")) return 0.0;
        if (attackType.equals("dragon") && defenseType.equals("fairy")) return 0.0;
        
        // Pairs that are not listed, and unknown type names, count as neutral.
        return 1.0;
    }
}

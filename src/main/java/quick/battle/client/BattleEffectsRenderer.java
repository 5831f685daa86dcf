/*
 * Floating battle text anchored above entities: the public show methods queue timed effects into
 * one shared static list, tick ages every effect by one step, and render draws live effects and
 * drops expired ones. Each effect projects a point above its target entity onto GUI coordinates,
 * then rises, rescales and fades as it ages. Effects only advance when tick is called, and they
 * are only removed during render.
 */
package quick.battle.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BattleEffectsRenderer {
    private static final int TEXT_KO = 0xFFF6D36B;
    private static final int TEXT_HIT = 0xFFFF7E7E;
    private static final int TEXT_XP = 0xFF9FFFA7;
    private static final int TEXT_EV = 0xFF7FD8FF;
    private static final int TEXT_SUPER = 0xFFFFC857;
    private static final int TEXT_WEAK = 0xFFC9D4E6;
    private static final int TEXT_NONE = 0xFFFF9E9E;
    
    /**
     * Holds every queued effect. Expired entries stay here until the next render call that passes
     * the player and level checks.
     */
    private static final List<AnchoredTextEffect> activeEffects = new ArrayList<>();

    public static void showVictory(int targetEntityId, int xpGained, String pokemonName, int[] evYields) {
        // KO appears at once on the anchor point. The XP line follows 5 ticks later, drawn 14
        // pixels higher.
        addEffect(targetEntityId, "KO!", TEXT_KO, 18, 0, 1.8f, 1.2f, 0, 18);

        if (xpGained > 0) {
            addEffect(targetEntityId, "+" + xpGained + " XP", TEXT_XP, 36, 5, 1.15f, 1.0f, 14, 18);
        }

        // Each EV line appears 3 ticks after the one before it and sits 12 pixels higher, so the
        // third line gets delay 14 and offset 52.
        int evDelay = 8;
        int evOffset = 28;
        for (String evText : formatEvTexts(evYields)) {
            addEffect(targetEntityId, evText, TEXT_EV, 34, evDelay, 1.05f, 0.95f, evOffset, 18);
            evDelay += 3;
            evOffset += 12;
        }
    }
    
    public static void showDefeat(int targetEntityId, int damagePercent, String pokemonName) {
        addEffect(targetEntityId, "HIT!", TEXT_HIT, 16, 0, 1.55f, 1.05f, 0, 16);
        // A damagePercent of zero or less leaves only the HIT! text.
        if (damagePercent > 0) {
            addEffect(targetEntityId, "-" + damagePercent + "% HP", TEXT_HIT, 28, 5, 1.1f, 1.0f, 14, 16);
        }
    }
    
    public static void showSuperEffective(int targetEntityId) {
        addEffect(targetEntityId, "SUPER EFFECTIVE", TEXT_SUPER, 24, 0, 1.15f, 1.0f, 18, 10);
    }
    
    public static void showNotVeryEffective(int targetEntityId) {
        addEffect(targetEntityId, "Not very effective", TEXT_WEAK, 22, 0, 1.05f, 0.95f, 18, 8);
    }

    public static void showNoEffect(int targetEntityId) {
        addEffect(targetEntityId, "No effect", TEXT_NONE, 22, 0, 1.05f, 0.95f, 18, 8);
    }

    private static void addEffect(int targetEntityId, String text, int color, int duration, int delay,
                                  float startScale, float endScale, int startPixelOffset, int risePixels) {
        activeEffects.add(new AnchoredTextEffect(targetEntityId, text, color, duration, delay,
                startScale, endScale, startPixelOffset, risePixels));
    }

    /**
     * Builds one line for each positive yield, in HP, Atk, Def, SpA, SpD, Spe order. Entries past
     * the sixth are ignored, and a null or empty array gives an empty list.
     */
    private static List<String> formatEvTexts(int[] evYields) {
        List<String> evTexts = new ArrayList<>();
        if (evYields == null || evYields.length == 0) {
            return evTexts;
        }

        // Colons are stripped and the label is trimmed so it reads as a suffix. For example, a
        // yield of 2 in slot 1 gives "+2 <translated atk name> <label>".
        String evLabel = Component.translatable("quickbattle.overlay.ev").getString().replace(":", "").trim();
        String[] statKeys = {"quickbattle.stat.hp", "quickbattle.stat.atk", "quickbattle.stat.def",
                             "quickbattle.stat.spa", "quickbattle.stat.spd", "quickbattle.stat.spe"};

        for (int i = 0; i < Math.min(evYields.length, statKeys.length); i++) {
            if (evYields[i] > 0) {
                String statName = Component.translatable(statKeys[i]).getString();
                evTexts.add("+" + evYields[i] + " " + statName + " " + evLabel);
            }
        }
        return evTexts;
    }
    
    public static void render(GuiGraphics graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or level, nothing is drawn and expired effects are not removed either.
        if (mc.player == null || mc.level == null) return;
        
        // An explicit iterator lets expired effects be removed safely while the loop runs.
        Iterator<AnchoredTextEffect> iter = activeEffects.iterator();
        while (iter.hasNext()) {
            AnchoredTextEffect effect = iter.next();
            if (effect.isExpired()) {
                iter.remove();
            } else {
                effect.render(graphics, mc, partialTick);
            }
        }
    }
    
    /**
     * Every call ages all effects by one. An effect with delay d starts drawing once its age
     * reaches d, and it expires at delay plus duration.
     */
    public static void tick() {
        for (AnchoredTextEffect effect : activeEffects) {
            effect.tick();
        }
    }
    
    private static class AnchoredTextEffect {
        final int entityId;
        final String text;
        final int color;
        final int duration;
        final int delay;
        final float startScale;
        final float endScale;
        final int startPixelOffset;
        final int risePixels;
        int age;
        /**
         * This is the last known anchor point. It keeps the text in place if the entity can no
         * longer be found.
         */
        Vec3 lastWorldPos;
        
        AnchoredTextEffect(int entityId, String text, int color, int duration, int delay,
                           float startScale, float endScale, int startPixelOffset, int risePixels) {
            this.entityId = entityId;
            this.text = text;
            this.color = color;
            this.duration = duration;
            this.delay = delay;
            this.startScale = startScale;
            this.endScale = endScale;
            this.startPixelOffset = startPixelOffset;
            this.risePixels = risePixels;
            this.age = 0;
        }
        
        void tick() {
            age++;
        }
        
        boolean isExpired() {
            // For example, KO uses delay 0 and duration 18, so it expires at age 18.
            return age >= delay + duration;
        }
        
        void render(GuiGraphics graphics, Minecraft mc, float partialTick) {
            // While the delay runs, nothing is drawn but the age still counts toward expiry.
            if (age < delay) return;

            Entity entity = mc.level.getEntity(entityId);
            if (entity != null) {
                lastWorldPos = entity.getPosition(partialTick).add(0, entity.getBbHeight() + 0.65, 0);
            }

            // This stays null until the entity has been found at least once.
            if (lastWorldPos == null) return;

            int[] screenPos = worldToScreen(mc, lastWorldPos);
            if (screenPos == null) return;

            int localAge = age - delay;
            // Math.max stops a duration of zero from causing a division by zero.
            float progress = Mth.clamp((float) localAge / Math.max(duration, 1), 0f, 1f);
            // Only the final 8 ticks fade out. With delay 0, duration 18 and age 14, localAge 14
            // is not below 10, so alpha = (18 - 14) / 8 * 255 = 127.
            int alpha = localAge < duration - 8
                    ? 255
                    : Mth.clamp((int) ((((delay + duration) - age) / 8f) * 255), 0, 255);
            int finalColor = (color & 0x00FFFFFF) | (alpha << 24);
            // The background is black, and its alpha is capped at 110 so it stays fainter than the
            // text.
            int bgColor = (Math.min(alpha, 110) << 24);

            float scale = Mth.lerp(progress, startScale, endScale);
            int y = screenPos[1] - startPixelOffset - (int) (progress * risePixels);
            int textWidth = mc.font.width(text);
            int x = screenPos[0] - textWidth / 2;

            // The background box is drawn before the scale transform, so its size does not change
            // with the text scale.
            graphics.fill(x - 4, y - 2, x + textWidth + 4, y + 10, bgColor);
            graphics.pose().pushPose();
            // Translating to the anchor, scaling, then translating back makes the text grow or
            // shrink around the anchor column and row, not around the GUI origin.
            graphics.pose().translate(screenPos[0], y, 0.0f);
            graphics.pose().scale(scale, scale, 1.0f);
            graphics.pose().translate(-screenPos[0], -y, 0.0f);
            graphics.drawString(mc.font, text, x, y, finalColor, true);
            graphics.pose().popPose();
        }
    }
    
    /**
     * Projects a world point into GUI coordinates using the camera's look and up vectors. It
     * returns null for points behind the camera or within 0.1 blocks in front of it.
     */
    private static int[] worldToScreen(Minecraft mc, Vec3 worldPos) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();

        double dx = worldPos.x - cameraPos.x;
        double dy = worldPos.y - cameraPos.y;
        double dz = worldPos.z - cameraPos.z;

        Vector3f lookVec3f = camera.getLookVector();
        Vector3f upVec3f = camera.getUpVector();
        
        double lookX = lookVec3f.x;
        double lookY = lookVec3f.y;
        double lookZ = lookVec3f.z;
        
        double upX = upVec3f.x;
        double upY = upVec3f.y;
        double upZ = upVec3f.z;

        // The right axis is the cross product of look and up. It is normalized unless it is nearly
        // zero.
        double rightX = lookY * upZ - lookZ * upY;
        double rightY = lookZ * upX - lookX * upZ;
        double rightZ = lookX * upY - lookY * upX;

        double rightLen = Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
        if (rightLen > 0.001) {
            rightX /= rightLen;
            rightY /= rightLen;
            rightZ /= rightLen;
        }

        double forward = dx * lookX + dy * lookY + dz * lookZ;
        double right = dx * rightX + dy * rightY + dz * rightZ;
        double up = dx * upX + dy * upY + dz * upZ;

        // This rejects points behind or nearly on the camera plane, where dividing by forward
        // would flip or blow up the result.
        if (forward <= 0.1) return null;

        // The FOV option is treated as the vertical field of view, and the aspect ratio widens it
        // horizontally.
        double fov = mc.options.fov().get();
        double halfFovRad = Math.toRadians(fov / 2.0);
        double tanHalfFov = Math.tan(halfFovRad);

        int winW = mc.getWindow().getWidth();
        int winH = mc.getWindow().getHeight();
        double aspect = (double) winW / winH;

        double ndcX = (right / forward) / (tanHalfFov * aspect);
        double ndcY = (up / forward) / tanHalfFov;

        // Maps NDC from the -1..1 range to window pixels, flipping y because screen y grows
        // downward. A point straight ahead has right = up = 0, so it lands at the window centre.
        double pixelX = (ndcX + 1.0) * 0.5 * winW;
        double pixelY = (1.0 - ndcY) * 0.5 * winH;

        // Dividing by the GUI scale converts window pixels to the scaled coordinates that
        // GuiGraphics draws in.
        double guiScale = mc.getWindow().getGuiScale();
        int guiX = (int) (pixelX / guiScale);
        int guiY = (int) (pixelY / guiScale);

        return new int[]{guiX, guiY};
    }
}

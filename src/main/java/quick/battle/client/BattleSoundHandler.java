/*
 * Plays one vanilla sound per battle outcome as a UI sound, which is not positioned in the world,
 * through the client's sound manager. Only the victory sound reads its volume from
 * QuickBattleConfig; the defeat sound is the only one pitched below 1.
 */
package quick.battle.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import quick.battle.config.QuickBattleConfig;

/**
 * Plays the vanilla UI sounds that go with a quick battle result.
 */
public class BattleSoundHandler {

    public static void playSuperEffectiveSound() {
        play(SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
    }

    public static void playNotEffectiveSound() {
        play(SoundEvents.PLAYER_ATTACK_WEAK, 1.0f, 1.0f);
    }

    public static void playNoEffectSound() {
        play(SoundEvents.PLAYER_ATTACK_NODAMAGE, 1.0f, 1.0f);
    }

    public static void playAttackSound() {
        play(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 1.0f);
    }

    public static void playVictorySound() {
        // The configured victory volume is passed as volume, after the pitch; a setting of 0 plays
        // nothing.
        play(SoundEvents.PLAYER_LEVELUP, 1.0f, QuickBattleConfig.get().getVictorySoundVolume());
    }

    public static void playXPSound() {
        play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }

    public static void playDefeatSound() {
        play(SoundEvents.PLAYER_HURT, 0.8f, 1.0f);
    }

    /**
     * Argument order is pitch then volume, the same as SimpleSoundInstance.forUI.
     */
    private static void play(SoundEvent sound, float pitch, float volume) {
        // A volume of 0 (victory volume setting) silences the sound
        if (volume <= 0) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }
}

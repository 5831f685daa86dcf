/*
 * Turns a battle result packet into client feedback. It first clears the last-targeted tracker,
 * then picks one sound from type effectiveness, adding a marker on the target entity for the
 * non-neutral cases. Last it plays a victory or defeat sequence.
 */
package quick.battle.neoforge;

import quick.battle.client.BattleEffectsRenderer;
import quick.battle.client.BattleSoundHandler;
import quick.battle.neoforge.client.QuickBattleNeoForgeClient;
import quick.battle.network.QuickBattleResultPacket;

/**
 * NeoForge client-side handler that delegates to the shared battle sound and effects handlers.
 */
public class QuickBattleNeoForgeClientHandler {

    public static void handleBattleResult(QuickBattleResultPacket payload) {
        // Clean up keybind tracker after battle completes
        QuickBattleNeoForgeClient.clearLastTargetedPokemon();

        // Play sounds based on effectiveness
        if (payload.typeEffectiveness() >= 2.0) {
            // Effectiveness of 2.0 or more, such as 2.0 or 4.0, counts as super effective.
            BattleSoundHandler.playSuperEffectiveSound();
            BattleEffectsRenderer.showSuperEffective(payload.targetEntityId());
        } else if (payload.typeEffectiveness() > 0 && payload.typeEffectiveness() <= 0.5) {
            // Values in (0, 0.5], such as 0.25 or 0.5, count as not very effective; zero fails the
            // first test and falls to the no-effect branch.
            BattleSoundHandler.playNotEffectiveSound();
            BattleEffectsRenderer.showNotVeryEffective(payload.targetEntityId());
        } else if (payload.typeEffectiveness() == 0) {
            BattleSoundHandler.playNoEffectSound();
            BattleEffectsRenderer.showNoEffect(payload.targetEntityId());
        } else {
            // Anything else, such as 1.0 or 1.5, plays only the plain attack sound with no visual.
            BattleSoundHandler.playAttackSound();
        }

        if (payload.victory()) {
            BattleSoundHandler.playVictorySound();
            BattleSoundHandler.playXPSound();
            // Victory shows XP gained, Pokémon name and EV yields over the target.
            BattleEffectsRenderer.showVictory(payload.targetEntityId(), payload.xpGained(), payload.pokemonName(), payload.evYields());
        } else {
            BattleSoundHandler.playDefeatSound();
            // Defeat shows the damage percent dealt instead of XP.
            BattleEffectsRenderer.showDefeat(payload.targetEntityId(), payload.damagePercent(), payload.pokemonName());
        }
    }
}

/*
 * Runs quick battles as short timed sequences kept in one static list shared by all players.
 * startQuickBattle looks up the selected party Pokemon, sends it out two blocks toward the target
 * if it has no entity, and queues a sequence. tick must be called once per tick to advance every
 * sequence: at age 10 the attack animation plays, at 20 the caller's outcome callback runs, and at
 * 40 a Pokemon this class sent out is recalled and the sequence is dropped.
 */
package quick.battle.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import quick.battle.QuickBattleCommon;
import quick.battle.integration.CobblemonIntegration;

/**
 * Plays the visible part of a quick battle: sends out the selected Pokemon toward the target,
 * plays its attack, applies the outcome through the callback, then recalls it.
 */
public class QuickBattleAnimationController {
    /**
     * Ages are counted from the first tick after the sequence is queued.
     */
    private static final int ATTACK_TICK = 10;
    private static final int HIT_TICK = 20;
    private static final int RECALL_TICK = 40;
    private static final double SEND_OUT_DISTANCE = 2.0;

    private static final List<BattleSequence> activeSequences = new ArrayList<>();

    private QuickBattleAnimationController() {
    }

    /**
     * A sequence is queued even when no Pokemon is found, so onComplete still runs at age 20.
     */
    public static void startQuickBattle(ServerPlayer player, Entity target, int selectedSlot, Object move, Runnable onComplete) {
        Object pokemon = CobblemonIntegration.getSelectedPokemon(player, selectedSlot);
        Entity pokemonEntity = pokemon == null ? null : CobblemonIntegration.getPokemonEntity(pokemon);
        boolean sentOut = false;
        if (pokemon != null && pokemonEntity == null) {
            // Send it out beside the player, toward the target
            Vec3 toTarget = target.position().subtract(player.position());
            // Horizontal direction only, scaled to two blocks. A target 3 east and 4 north gives
            // an offset of (1.2, 0, -1.6).
            Vec3 position = player.position().add(new Vec3(toTarget.x, 0, toTarget.z).normalize().scale(SEND_OUT_DISTANCE));
            pokemonEntity = CobblemonIntegration.spawnPokemonEntity(pokemon, player.serverLevel(), position, player);
            // Only a spawn this class made is flagged, so a Pokemon that was already out is never
            // recalled.
            sentOut = pokemonEntity != null;
        }
        activeSequences.add(new BattleSequence(pokemon, pokemonEntity, sentOut, move, onComplete));
    }

    public static void tick() {
        // Iterates over a copy, so a callback that queues another battle does not disturb the
        // loop.
        for (BattleSequence sequence : new ArrayList<>(activeSequences)) {
            sequence.tick();
        }
        activeSequences.removeIf(BattleSequence::isFinished);
    }

    private static final class BattleSequence {
        private final Object pokemon;
        private final Entity pokemonEntity;
        private final boolean sentOut;
        private final Object move;
        private final Runnable onComplete;
        private int age;

        private BattleSequence(Object pokemon, Entity pokemonEntity, boolean sentOut, Object move, Runnable onComplete) {
            this.pokemon = pokemon;
            this.pokemonEntity = pokemonEntity;
            this.sentOut = sentOut;
            this.move = move;
            this.onComplete = onComplete;
        }

        private void tick() {
            age++;
            // The else-if chain means each age runs at most one step.
            if (age == ATTACK_TICK && pokemonEntity != null) {
                CobblemonIntegration.playPokemonAnimation(pokemonEntity, CobblemonIntegration.isPhysicalMove(move) ? "physical" : "special");
            } else if (age == HIT_TICK) {
                // A throwing callback is only logged, so the sequence still reaches recall and is
                // removed.
                try {
                    onComplete.run();
                } catch (Exception e) {
                    QuickBattleCommon.LOGGER.error("Failed to complete quick battle", e);
                }
            } else if (age == RECALL_TICK && sentOut) {
                CobblemonIntegration.recallPokemon(pokemon);
            }
        }

        private boolean isFinished() {
            return age >= RECALL_TICK;
        }
    }
}

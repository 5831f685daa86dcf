/*
 * Exercises the quick battle calculator only through its three static calls. selectBestMove picks
 * a move or returns null, calculateBestMoveSuccessChance gives a percentage from 0 to 100, and
 * calculateBattle returns a QuickBattleResult carrying type effectiveness, victory, XP and damage.
 * The helpers build a species at a level, with given moves placed in its move set, and build moves
 * of a chosen category and power. Each test creates its own Pokémon, so nothing carries over from
 * one test to another.
 */
package quick.battle.battle;

import static com.cobblemon.mod.common.api.types.ElementalTypes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.junit.jupiter.api.Test;

/**
 * The quick battle outcome on stand-in Pokemon, through the calculator's public calls.
 */
class QuickBattleCalculatorTest {

    /**
     * Moves fill slots 0, 1, 2 and so on in the order given. With no moves, the move set the
     * species was created with is left as it is.
     */
    private static Pokemon pokemon(String species, int level, Move... moves) {
        Pokemon pokemon = PokemonSpecies.INSTANCE.getByName(species).create(level);
        for (int i = 0; i < moves.length; i++) pokemon.getMoveSet().setMove(i, moves[i]);
        return pokemon;
    }

    private static Move physical(String name, ElementalType type, double power) {
        // The last constructor argument is in the same position that holds 0 for the zero-PP move
        // the first test expects to be skipped.
        return new Move(name, type, DamageCategories.PHYSICAL, power, 20);
    }

    private static Move special(String name, ElementalType type, double power) {
        return new Move(name, type, DamageCategories.SPECIAL, power, 20);
    }

    /**
     * The attacker is a level-20 Charmander carrying the move, so only the defender's species
     * changes between calls, and only the effectiveness is read.
     */
    private static double effectiveness(Move move, String defender) {
        return QuickBattleCalculator.calculateBattle(pokemon("charmander", 20, move), pokemon(defender, 20), move)
            .getTypeEffectiveness();
    }

    @Test
    void bestMoveIsTheStrongestUsableOne() {
        Move tackle = physical("tackle", NORMAL, 40);
        Move ember = special("ember", FIRE, 40);
        Move status = new Move("swords_dance", NORMAL, DamageCategories.STATUS, 200, 20);
        Move noPp = new Move("hyper_beam", NORMAL, DamageCategories.SPECIAL, 150, 0);
        // The status move and the zero-PP move have the highest powers, 200 and 150, so picking
        // either one would break the assertions below.
        Pokemon charmander = pokemon("charmander", 20, status, tackle, noPp, ember);

        // At equal power 40, fire on grass/poison Bulbasaur (2.0) beats tackle; against Squirtle
        // fire is halved to 0.5, so tackle is picked instead.
        assertSame(ember, QuickBattleCalculator.selectBestMove(charmander, pokemon("bulbasaur", 20)).move());
        assertSame(tackle, QuickBattleCalculator.selectBestMove(charmander, pokemon("squirtle", 20)).move());

        Pokemon unarmed = pokemon("charmander", 20, status, noPp);
        // With no usable move, the selection is null and the chance is 0.0 rather than an
        // exception.
        assertNull(QuickBattleCalculator.selectBestMove(unarmed, pokemon("bulbasaur", 20)));
        assertEquals(0.0, QuickBattleCalculator.calculateBestMoveSuccessChance(unarmed, pokemon("bulbasaur", 20)));
    }

    @Test
    void typeChartShowsInTheResult() {
        QuickBattleResult superEffective = QuickBattleCalculator.calculateBattle(
            pokemon("charmander", 20), pokemon("bulbasaur", 20), special("ember", FIRE, 40));
        // Fire on grass is 2 and on poison is 1, so 2 × 1 = 2.0.
        assertEquals(2.0, superEffective.getTypeEffectiveness());
        assertTrue(superEffective.isSuperEffective());
        assertFalse(superEffective.isNotVeryEffective());

        assertEquals(0.5, effectiveness(special("ember", FIRE, 40), "squirtle"));
        assertEquals(1.0, effectiveness(physical("tackle", NORMAL, 40), "squirtle"));
        // Normal on ghost is 0, which marks an immunity.
        assertEquals(0.0, effectiveness(physical("tackle", NORMAL, 40), "gastly"));
        // Normal on rock is 0.5 and on ground is 1, so Geodude gets 0.5.
        assertEquals(0.5, effectiveness(physical("tackle", NORMAL, 40), "geodude"));
        // Dual types multiply: water on rock/ground, grass on grass/poison
        assertEquals(4.0, effectiveness(special("water_gun", WATER, 40), "geodude"));
        QuickBattleResult quarter = QuickBattleCalculator.calculateBattle(
            pokemon("charmander", 20), pokemon("bulbasaur", 20), special("vine_whip", GRASS, 45));
        // Grass on grass 0.5 times grass on poison 0.5 gives 0.25, which still counts as not very
        // effective.
        assertEquals(0.25, quarter.getTypeEffectiveness());
        assertTrue(quarter.isNotVeryEffective());
        assertFalse(quarter.isSuperEffective());
    }

    @Test
    void chanceRisesWithStrengthAndIsZeroAgainstImmunity() {
        // Bulbasaur Lv.30 has 67 HP: a tackle with Attack 200..230 knocks it out on part of the roll range
        Pokemon bulbasaur = pokemon("bulbasaur", 30);
        double previous = -1;
        // Attack 10 must give 0 and 400 must give 100; 200, 215 and 230 fall inside the
        // partial-knockout range.
        for (int attack : new int[] {10, 200, 215, 230, 400}) {
            Pokemon charmander = pokemon("charmander", 30, physical("tackle", NORMAL, 40));
            charmander.setStat(Stats.ATTACK, attack);
            double chance = QuickBattleCalculator.calculateBestMoveSuccessChance(charmander, bulbasaur);
            // Each chance must rise strictly over the one before it, except that it may stay flat
            // once it has reached 100.
            assertTrue(chance > previous || chance == 100.0, attack + " -> " + chance);
            // previous is negative only on the first pass, so this pins attack 10 to exactly 0.
            if (previous < 0) assertEquals(0.0, chance);
            previous = chance;
        }
        // previous now holds the result for attack 400.
        assertEquals(100.0, previous);

        Pokemon strong = pokemon("charmander", 100, physical("tackle", NORMAL, 120));
        strong.setStat(Stats.ATTACK, 999);
        Pokemon gastly = pokemon("gastly", 5);
        // Immunity wins over stats: level 100 with Attack 999 against a level 5 Gastly still gives
        // 0 and a loss.
        assertEquals(0.0, QuickBattleCalculator.calculateBestMoveSuccessChance(strong, gastly));
        assertFalse(QuickBattleCalculator.calculateBattle(strong, gastly, strong.getMoveSet().get(0)).isVictory());
    }

    @Test
    void sureKnockOutWinsWithXpGrowingWithDefenderLevel() {
        Move flamethrower = special("flamethrower", FIRE, 90);
        Pokemon strong = pokemon("charmander", 100, flamethrower);
        // Flamethrower is special, so the special attack stat is the one raised.
        strong.setStat(Stats.SPECIAL_ATTACK, 999);
        int previousXp = 0;
        for (int level : new int[] {5, 20, 50}) {
            Pokemon bulbasaur = pokemon("bulbasaur", level);
            assertEquals(100.0, QuickBattleCalculator.calculateBestMoveSuccessChance(strong, bulbasaur));
            QuickBattleResult result = QuickBattleCalculator.calculateBattle(strong, bulbasaur, flamethrower);
            assertTrue(result.isVictory());
            // XP must grow strictly across defender levels 5, 20 and 50.
            assertTrue(result.getXpGained() > previousXp, level + " -> " + result.getXpGained());
            previousXp = result.getXpGained();
        }
    }

    @Test
    void hopelessMatchupLosesMoreHpTheMoreOneSided() {
        Move ember = special("ember", FIRE, 40);
        Pokemon charmander = pokemon("charmander", 5, ember);
        double[] damage = new double[2];
        // Defender 0 is level 100 and carries a rock move; defender 1 is level 10 with the moves
        // it was created with.
        Pokemon[] defenders = {pokemon("geodude", 100, physical("rock_throw", ROCK, 50)), pokemon("geodude", 10)};
        for (int i = 0; i < 2; i++) {
            // Fire on rock/ground is 0.5 × 0.5 = 0.25, and a level 5 attacker cannot win either
            // matchup.
            assertEquals(0.0, QuickBattleCalculator.calculateBestMoveSuccessChance(charmander, defenders[i]));
            QuickBattleResult result = QuickBattleCalculator.calculateBattle(charmander, defenders[i], ember);
            assertFalse(result.isVictory());
            assertEquals(0, result.getXpGained());
            damage[i] = result.getDamagePercent();
            // damagePercent is a fraction in (0, 1], not a value from 0 to 100.
            assertTrue(damage[i] > 0 && damage[i] <= 1, "damage " + damage[i]);
        }
        // The level 100 defender must cost the attacker more HP than the level 10 one.
        assertTrue(damage[0] > damage[1], damage[0] + " vs " + damage[1]);
    }
}

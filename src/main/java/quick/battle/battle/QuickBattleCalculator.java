package quick.battle.battle;

import java.util.concurrent.ThreadLocalRandom;

import quick.battle.integration.CobblemonIntegration;

/**
 * Settles quick battles: the attacker's best move, its one-hit knock-out chance and the rolled outcome.
 */
public class QuickBattleCalculator {
    /**
     * Rolls span 0.85..1.0; knockOutChance divides by 1 - MIN_ROLL = 0.15.
     */
    private static final double MIN_ROLL = 0.85;
    private static final double STAB = 1.5;
    // Flat base experience yield for the XP formula (the species' own yield is not read)
    private static final int BASE_EXPERIENCE = 100;

    // The mod's type chart: attack type|super effective against|not very effective against|no effect on
    private static final String[] TYPE_CHART = {
        "normal||rock steel|ghost",
        "fire|grass ice bug steel|fire water rock dragon|",
        "water|fire ground rock|water grass dragon|",
        "grass|water ground rock|fire grass poison flying bug dragon steel|",
        "electric|water flying|electric grass dragon|ground",
        "ice|grass ground flying dragon|fire water ice steel|",
        "fighting|normal ice rock dark steel|poison flying psychic bug fairy|ghost",
        "poison|grass fairy|poison ground rock ghost|steel",
        "ground|fire electric poison rock steel|grass bug|flying",
        "flying|grass fighting bug|electric rock steel|",
        "psychic|fighting poison|psychic steel|dark",
        "bug|grass psychic dark|fire fighting poison flying ghost steel fairy|",
        "rock|fire ice flying bug|fighting ground steel|",
        "ghost|psychic ghost|dark|normal",
        "dragon|dragon|steel|fairy",
        "dark|psychic ghost|fighting dark fairy|",
        "steel|ice rock fairy|fire water electric steel|",
        "fairy|fighting dragon dark|fire poison steel|"
    };
    /**
     * Index i holds the factor for chart column i + 1. A defending type not listed in the attack
     * type's row counts 1.0.
     */
    private static final double[] CHART_FACTORS = {2.0, 0.5, 0.0};

    /** The move picked for a quick battle. */
    public record SelectedMove(Object move) {}

    /**
     * The usable move (damaging, PP left) among the attacker's four that does the most damage
     * to this defender, or null when none is usable.
     */
    public static SelectedMove selectBestMove(Object attacker, Object defender) {
        Object best = null;
        // Starting at -1 lets a usable move that does 0 damage still be picked. The strict > keeps
        // the earlier slot on ties.
        double bestDamage = -1;
        for (int i = 0; i < 4; i++) {
            Object move = CobblemonIntegration.getMoveAt(attacker, i);
            if (!CobblemonIntegration.isUsableQuickBattleMove(move)) continue;
            double damage = maxDamage(attacker, defender, move);
            if (damage > bestDamage) {
                best = move;
                bestDamage = damage;
            }
        }
        return best == null ? null : new SelectedMove(best);
    }

    /** Chance in percent (0..100) that the best move knocks the defender out; 0 when no move is usable. */
    public static double calculateBestMoveSuccessChance(Object attacker, Object defender) {
        SelectedMove best = selectBestMove(attacker, defender);
        return best == null ? 0.0 : knockOutChance(attacker, defender, best.move());
    }

    /**
     * Rolls the outcome against the move's knock-out chance. A defeat costs the attacker a share of its max HP:
     * half how far the best roll falls short, half the defender's best hit back.
     */
    public static QuickBattleResult calculateBattle(Object attacker, Object defender, Object move) {
        double effectiveness = getTypeEffectiveness(move, defender);
        // nextDouble(100) is in [0, 100), so a chance of 100 always wins and 0 never does.
        if (ThreadLocalRandom.current().nextDouble(100.0) < knockOutChance(attacker, defender, move)) {
            return new QuickBattleResult(true, victoryXp(attacker, defender), 0.0, effectiveness);
        }
        double defenderHp = Math.max(1, CobblemonIntegration.getCurrentHealth(defender));
        // Fraction of the defender's current HP that the best roll leaves standing. Example: 30
        // damage against 60 HP gives 0.5; a sure knock-out gives 0.
        double shortfall = 1.0 - Math.min(1.0, maxDamage(attacker, defender, move) / defenderHp);
        // The defender's own best usable move against the attacker; with none, the counter share
        // is 0.
        SelectedMove counter = selectBestMove(defender, attacker);
        double counterShare = counter == null ? 0.0
            : maxDamage(defender, attacker, counter.move()) / Math.max(1, CobblemonIntegration.getMaxHealth(attacker));
        // Example: shortfall 0.5 and counter 0.3 give 0.4 of max HP. The clamp keeps every defeat
        // between 5% and all of max HP.
        double damage = Math.max(0.05, Math.min(1.0, (shortfall + counterShare) / 2));
        return new QuickBattleResult(false, 0, damage, effectiveness);
    }

    /** Percent of the roll range (0.85..1.0) whose damage reaches the defender's current HP. */
    private static double knockOutChance(Object attacker, Object defender, Object move) {
        double max = maxDamage(attacker, defender, move);
        if (max <= 0) return 0.0;
        // Fraction of the top roll needed. Example: max 80, HP 72 gives 0.9, then (1 - 0.9) / 0.15
        // = 0.667, so 66.7%. A value of 0.85 or less gives 100; 1 or more gives 0.
        double neededRoll = CobblemonIntegration.getCurrentHealth(defender) / max;
        return Math.max(0.0, Math.min(1.0, (1.0 - neededRoll) / (1.0 - MIN_ROLL))) * 100.0;
    }

    /** Damage at the highest roll: ((2L/5 + 2) * power * A/D / 50 + 2) * STAB * type effectiveness. */
    private static double maxDamage(Object attacker, Object defender, Object move) {
        boolean physical = CobblemonIntegration.isPhysicalMove(move);
        double attack = physical ? CobblemonIntegration.getAttack(attacker) : CobblemonIntegration.getSpecialAttack(attacker);
        double defense = physical ? CobblemonIntegration.getDefense(defender) : CobblemonIntegration.getSpecialDefense(defender);
        // Defense is floored at 1. Example: L50, power 40, A = D = 100 gives (20 + 2) * 40 / 50 +
        // 2 = 19.6.
        double damage = (2.0 * CobblemonIntegration.getLevel(attacker) / 5 + 2)
            * CobblemonIntegration.getMovePower(move) * attack / Math.max(1, defense) / 50 + 2;
        String moveType = typeName(CobblemonIntegration.getMoveType(move));
        if (moveType != null && (moveType.equals(typeName(CobblemonIntegration.getPrimaryType(attacker)))
                || moveType.equals(typeName(CobblemonIntegration.getSecondaryType(attacker))))) {
            damage *= STAB;
        }
        return damage * getTypeEffectiveness(move, defender);
    }

    /** Product of the chart's factors for the move's type against the defender's one or two types. */
    private static double getTypeEffectiveness(Object move, Object defender) {
        String moveType = typeName(CobblemonIntegration.getMoveType(move));
        if (moveType == null) return 1.0;
        double factor = 1.0;
        // A missing secondary type is null and skipped. Dual types multiply, e.g. water on
        // rock/ground is 2 * 2 = 4.
        for (Object type : new Object[] {CobblemonIntegration.getPrimaryType(defender), CobblemonIntegration.getSecondaryType(defender)}) {
            String defenseType = typeName(type);
            if (defenseType != null) factor *= getTypeEffectiveness(moveType, defenseType);
        }
        return factor;
    }

    /** The chart's factor of one attack type against one defending type: 2, 0.5, 0 or 1. */
    private static double getTypeEffectiveness(String attackType, String defenseType) {
        for (String row : TYPE_CHART) {
            // Limit -1 keeps trailing empty columns, so a row like "fire|...|...|" still has
            // columns[3].
            String[] columns = row.split("\\|", -1);
            if (!columns[0].equals(attackType)) continue;
            for (int i = 0; i < CHART_FACTORS.length; i++) {
                // Spaces pad both sides so only whole names match. An empty column never matches.
                if ((" " + columns[i + 1] + " ").contains(" " + defenseType + " ")) return CHART_FACTORS[i];
            }
        }
        return 1.0;
    }

    /** Cobblemon's scaled XP: (base * Ld / 5) * ((2Ld + 10) / (Ld + La + 10))^2.5 + 1, times its multiplier. */
    private static int victoryXp(Object attacker, Object defender) {
        int defenderLevel = CobblemonIntegration.getLevel(defender);
        // Example: defender 5, attacker 50: (20/65)^2.5 = 0.0525. With base 100, xp = 100 * 5 / 5
        // * 0.0525 + 1 = 6.25 at multiplier 1, which rounds to 6.
        double scale = Math.pow((2.0 * defenderLevel + 10) / (defenderLevel + CobblemonIntegration.getLevel(attacker) + 10), 2.5);
        double xp = (BASE_EXPERIENCE * defenderLevel / 5.0 * scale + 1) * CobblemonIntegration.getExperienceMultiplier();
        // At least 1 XP, even when the product rounds to 0.
        return Math.max(1, (int) Math.round(xp));
    }

    private static String typeName(Object type) {
        // Lowercased to match the chart's names.
        return type == null ? null : CobblemonIntegration.getTypeName(type).toLowerCase();
    }
}

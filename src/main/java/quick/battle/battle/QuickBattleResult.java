package quick.battle.battle;

/**
 * Outcome of one quick battle, as computed by QuickBattleCalculator.
 */
public class QuickBattleResult {
    private final boolean victory;
    private final int xpGained;
    private final double damagePercent;
    private final double typeEffectiveness;

    /**
     * @param damagePercent fraction (0..1) of the attacker's max HP it loses on a defeat
     * @param typeEffectiveness the chart's multiplier for the move: 0, 0.25, 0.5, 1, 2 or 4
     */
    public QuickBattleResult(boolean victory, int xpGained, double damagePercent, double typeEffectiveness) {
        this.victory = victory;
        this.xpGained = xpGained;
        this.damagePercent = damagePercent;
        this.typeEffectiveness = typeEffectiveness;
    }

    public boolean isVictory() { return victory; }
    public int getXpGained() { return xpGained; }
    public double getDamagePercent() { return damagePercent; }
    public double getTypeEffectiveness() { return typeEffectiveness; }
    public boolean isSuperEffective() { return typeEffectiveness > 1.0; }
    public boolean isNotVeryEffective() { return typeEffectiveness > 0.0 && typeEffectiveness < 1.0; }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

/** A known move with its PP left. */
public class Move {
    private final String name;
    private final ElementalType type;
    private final DamageCategory damageCategory;
    private final double power;
    private final int maxPp;
    private int currentPp;

    public Move(String name, ElementalType type, DamageCategory damageCategory, double power, int maxPp) {
        this.name = name;
        this.type = type;
        this.damageCategory = damageCategory;
        this.power = power;
        this.maxPp = maxPp;
        this.currentPp = maxPp;
    }

    public String getName() {
        return name;
    }

    public ElementalType getType() {
        return type;
    }

    public DamageCategory getDamageCategory() {
        return damageCategory;
    }

    public double getPower() {
        return power;
    }

    public int getCurrentPp() {
        return currentPp;
    }

    /** Sets the PP left, kept within 0..max PP. */
    public void setCurrentPp(int currentPp) {
        this.currentPp = Math.max(0, Math.min(maxPp, currentPp));
    }
}

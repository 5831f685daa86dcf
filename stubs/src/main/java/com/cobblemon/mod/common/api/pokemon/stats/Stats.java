// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats {
    /**
     * Only six stats here; Cobblemon's enum also has EVASION and ACCURACY.
     */
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.pokemon;

import java.util.Map;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

/** A species' form; only its EV yield here. */
public class FormData {
    private final Map<Stats, Integer> evYield;

    FormData(Map<Stats, Integer> evYield) {
        this.evYield = evYield;
    }

    public Map<Stats, Integer> getEvYield() {
        return evYield;
    }
}

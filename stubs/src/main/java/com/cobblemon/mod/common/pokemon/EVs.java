// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.pokemon;

import java.util.EnumMap;
import java.util.Map;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

/** Effort values: at most 252 in a stat and 510 in all. */
public class EVs {
    private static final int MAX_STAT_VALUE = 252;
    private static final int MAX_TOTAL_VALUE = 510;

    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public int get(Stats stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Adds what the caps allow and returns that amount. */
    public int add(Stats stat, int amount) {
        int total = values.values().stream().mapToInt(Integer::intValue).sum();
        int added = Math.max(0, Math.min(amount, Math.min(MAX_STAT_VALUE - get(stat), MAX_TOTAL_VALUE - total)));
        values.put(stat, get(stat) + added);
        return added;
    }
}

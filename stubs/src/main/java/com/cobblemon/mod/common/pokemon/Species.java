// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.pokemon;

import java.util.Map;
import java.util.Set;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.resources.ResourceLocation;

/** A species as read from its JSON file by PokemonSpecies. */
public class Species {
    private final ResourceLocation resourceIdentifier;
    private final String name;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stats, Integer> baseStats;
    private final Set<String> labels;
    private final FormData standardForm;

    public Species(ResourceLocation resourceIdentifier, String name, ElementalType primaryType, ElementalType secondaryType,
                   Map<Stats, Integer> baseStats, Map<Stats, Integer> evYield, Set<String> labels) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = baseStats;
        this.labels = labels;
        this.standardForm = new FormData(evYield);
    }

    /** Capitalised name, e.g. "Charmander". */
    public String getName() {
        return name;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** Null for a single-typed species. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public int getBaseStat(Stats stat) {
        return baseStats.getOrDefault(stat, 0);
    }

    public Set<String> getLabels() {
        return labels;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** A new Pokemon of this species at that level, at full health. */
    public Pokemon create(int level) {
        return new Pokemon(this, level);
    }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.pokemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;

/** Species read on first ask from data/cobblemon/species/generationN/<name>.json on the class path. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<String, Species> loaded = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    /** The species of that name (any case), or null when no file has it. */
    public Species getByName(String name) {
        // Unlike Cobblemon, which fills its species from data packs when they load, this stub
        // reads one class-path JSON file on the first ask. A name with no file gives null, which
        // computeIfAbsent does not store, so later asks search again.
        return loaded.computeIfAbsent(name.toLowerCase(), this::load);
    }

    private Species load(String id) {
        for (int generation = 1; generation <= 9; generation++) {
            String path = "data/cobblemon/species/generation" + generation + "/" + id + ".json";
            InputStream in = PokemonSpecies.class.getClassLoader().getResourceAsStream(path);
            if (in == null) continue;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                Set<String> labels = new HashSet<>();
                if (json.has("labels")) json.getAsJsonArray("labels").forEach(label -> labels.add(label.getAsString()));
                return new Species(ResourceLocation.fromNamespaceAndPath("cobblemon", id), json.get("name").getAsString(),
                        ElementalTypes.get(json.get("primaryType").getAsString()),
                        json.has("secondaryType") ? ElementalTypes.get(json.get("secondaryType").getAsString()) : null,
                        readStats(json.getAsJsonObject("baseStats")), readStats(json.getAsJsonObject("evYield")), labels);
            } catch (IOException e) {
                throw new UncheckedIOException(path, e);
            }
        }
        return null;
    }

    /** {"hp": 39, "special_attack": 60, ...} to a map by stat; missing keys are 0. */
    private static Map<Stats, Integer> readStats(JsonObject json) {
        Map<Stats, Integer> stats = new EnumMap<>(Stats.class);
        for (Stats stat : Stats.values()) {
            JsonElement value = json == null ? null : json.get(stat.name().toLowerCase());
            stats.put(stat, value == null ? 0 : value.getAsInt());
        }
        return stats;
    }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.storage.party;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** Six party slots; members get the store's UUID as their owner. */
public class PartyStore implements Iterable<Pokemon> {
    private final UUID uuid;
    private final Pokemon[] slots = new Pokemon[6];

    public PartyStore(UUID uuid) {
        this.uuid = uuid;
    }

    /** Puts the Pokemon in the first free slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                set(i, pokemon);
                return true;
            }
        }
        return false;
    }

    public void set(int slot, Pokemon pokemon) {
        if (pokemon != null) pokemon.setOwnerUUID(uuid);
        slots[slot] = pokemon;
    }

    /** The six slots in order, empty ones as null. */
    public List<Pokemon> toGappyList() {
        return Arrays.asList(slots.clone());
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).iterator();
    }
}

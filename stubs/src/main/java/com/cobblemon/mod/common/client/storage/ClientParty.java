// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.client.storage;

import java.util.Arrays;
import java.util.List;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** Six party slots as the client sees them, empty ones null. */
public class ClientParty {
    private final List<Pokemon> slots = Arrays.asList(new Pokemon[6]);

    public void setSlot(int slot, Pokemon pokemon) {
        slots.set(slot, pokemon);
    }
}

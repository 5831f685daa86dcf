// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.battles.model;

import java.util.UUID;

public class PokemonBattle {
    public final UUID battleId = UUID.randomUUID();
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.entity.pokemon;

import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** A Pokemon out in the world; owned when its Pokemon has an owner. */
public class PokemonEntity extends TamableAnimal {
    private final Pokemon pokemon;
    private boolean busy;
    public UUID battleId;
    public boolean beingCaptured;
    public Object tethering;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
        setOwnerUUID(pokemon.getOwnerUUID());
        bbWidth = 0.8f;
        bbHeight = 1.0f;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public Component getName() {
        return pokemon.getDisplayName();
    }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.battles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import net.minecraft.server.level.ServerPlayer;

/** The battles going on, by participating player. */
public class BattleRegistry {
    private final Map<UUID, PokemonBattle> battles = new ConcurrentHashMap<>();

    public PokemonBattle startBattle(ServerPlayer player) {
        return battles.computeIfAbsent(player.getUUID(), id -> new PokemonBattle());
    }

    public void endBattle(ServerPlayer player) {
        battles.remove(player.getUUID());
    }

    public PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        return battles.get(player.getUUID());
    }
}

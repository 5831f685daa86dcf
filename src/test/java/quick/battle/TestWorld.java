package quick.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A stand-in world for tests: a server, its level and player "Ash" at 0,0,0, whom the client is connected as.
 */
public final class TestWorld {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public final ServerPlayer player = new ServerPlayer(server, level, "Ash");

    public TestWorld() {
        // The player is both in the level and in the player list, so entity lookups by id and the
        // server's players both find it.
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        // The client is bound to this server and level, and connected as this player, so client
        // packets and lookups reach this world.
        client.setSingleplayerServer(server);
        client.setConnectionPlayer(player);
        client.level = level;
        client.player = new LocalPlayer(level, "Ash");
    }

    /** A new Pokemon of that species and level knowing these moves. */
    public static Pokemon pokemon(String species, int level, Move... moves) {
        Pokemon pokemon = PokemonSpecies.INSTANCE.getByName(species).create(level);
        for (int i = 0; i < moves.length; i++) {
            // Moves fill slots from 0 up, replacing what is there.
            pokemon.getMoveSet().setMove(i, moves[i]);
        }
        return pokemon;
    }

    public static Move move(ElementalType type, DamageCategory category, double power) {
        // Named after the type with "_move" added, with 10 PP.
        return new Move(type.getName() + "_move", type, category, power, 10);
    }

    /** Adds the Pokemon to the player's party. */
    public Pokemon inParty(Pokemon pokemon) {
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        return pokemon;
    }

    /** Puts the Pokemon out in the level at x, 0, z. */
    public PokemonEntity spawn(Pokemon pokemon, double x, double z) {
        PokemonEntity entity = new PokemonEntity(level, pokemon);
        entity.setPos(x, 0, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Server ticks as Fabric runs them: the queued tasks, then END_SERVER_TICK. */
    public void tickServer(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Same order as Fabric: queued tasks such as received packets run before
            // END_SERVER_TICK listeners in the same tick.
            server.tickServer();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }
}

/*
 * Fires the Fabric client's end-tick handler over a stub level and reads the target that
 * PokemonTargeting holds. The tests cover the distance limit, states that rule a Pokemon out, and
 * look mode.
 */
package quick.battle.targeting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.client.QuickBattleFabricClient;

/**
 * Which wild Pokemon the client tick picks as the target, in auto and look mode.
 */
class PokemonTargetingTest {

    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Initialised once for the class so that the client tick listener that target() fires is
     * registered.
     */
    @BeforeAll
    static void startClient() {
        new QuickBattleFabricClient().onInitializeClient();
    }

    /**
     * QuickBattleConfig.get() keeps its values between tests, so each test gets a fresh level and
     * player and resets the two settings it relies on.
     */
    @BeforeEach
    void newWorld() {
        mc.level = new Level(true);
        mc.player = new LocalPlayer(mc.level, "Ash");
        QuickBattleConfig.get().autoTargetMode = true;
        QuickBattleConfig.get().targetDistance = 10;
    }

    private PokemonEntity wild(String species, double x, double y, double z) {
        PokemonEntity entity = new PokemonEntity(mc.level, PokemonSpecies.INSTANCE.getByName(species).create(10));
        entity.setPos(x, y, z);
        mc.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The tick runs before the read so that the target reflects the entities as they are now.
     */
    private Object target() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        return PokemonTargeting.getNearestPokemon();
    }

    @Test
    void autoModeTargetsTheNearestWildPokemon() {
        // From the origin, rattata is 7 blocks away, pikachu is sqrt(16 + 9) = 5 and geodude is 9,
        // so pikachu is the nearest.
        PokemonEntity behind = wild("rattata", 0, 0, -7);
        PokemonEntity near = wild("pikachu", 4, 0, 3);
        wild("geodude", 0, 0, 9);
        assertSame(near, target());

        // At 12 blocks pikachu is beyond the limit of 10, so rattata at 7 wins over geodude at 9.
        near.setPos(0, 0, 12);
        assertSame(behind, target(), "pikachu beyond targetDistance");
    }

    @Test
    void pokemonBeyondTargetDistanceOnADiagonalIsNotTheTarget() {
        // 8.5 blocks along x and z is 12 blocks away, beyond the 10 of targetDistance
        wild("pikachu", 8.5, 0, 8.5);
        assertNull(target());
    }

    @ParameterizedTest
    @ValueSource(strings = {"owned", "pastured", "in battle", "busy", "being captured", "invisible", "dead"})
    void passesOverPokemonThatCannotBeBattled(String state) {
        PokemonEntity near = wild("rattata", 0, 0, 3);
        PokemonEntity far = wild("pikachu", 0, 0, 8);
        // Each case rules out the rattata at 3 blocks, so the pikachu at 8 must be chosen instead.
        switch (state) {
            case "owned" -> near.setOwnerUUID(UUID.randomUUID());
            case "pastured" -> near.tethering = new Object();
            case "in battle" -> near.battleId = UUID.randomUUID();
            case "busy" -> near.setBusy(true);
            case "being captured" -> near.beingCaptured = true;
            case "invisible" -> near.setInvisible(true);
            default -> near.kill();
        }
        assertSame(far, target(), state);
    }

    @Test
    void lookModeTargetsThePokemonOnTheLineOfSight() {
        QuickBattleConfig.get().autoTargetMode = false;
        // The player at the origin looks along +z at eye height 1.53
        wild("rattata", 1.5, 1, 3);
        PokemonEntity inSight = wild("pikachu", 0, 1, 7);
        assertSame(inSight, target());

        // A yaw of 90 turns the player toward -x, where no Pokemon stands.
        mc.player.setYRot(90);
        assertNull(target(), "looking away along -x");
    }
}

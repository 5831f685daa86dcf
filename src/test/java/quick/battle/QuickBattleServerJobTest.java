/*
 * Drives one quick battle per test from the outside: it sends the initiate packet as the client
 * and then advances server ticks with tickServer. The mod is initialized once for the class, and a
 * client receiver collects its result packets in RESULTS. Each test reloads the settings, clears
 * recorded results and animations, and builds a new world. Assertions read the party Pokemon,
 * level entities, chat and packets at fixed tick counts. For a victory, the send-out comes after
 * one tick, the hit by tick 20 and the target's removal 20 ticks later.
 */
package quick.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.QuickBattleFabric;
import quick.battle.network.QuickBattleInitiatePacket;
import quick.battle.network.QuickBattleResultPacket;

/**
 * The server job end to end, as Fabric runs the mod: the initiate packet from the client, the sequence over server ticks,
 * the outcome on the Pokemon and the result back to the client.
 */
class QuickBattleServerJobTest {
    /**
     * Static because the receiver that fills it is registered once for the class; newWorld empties
     * it before every test.
     */
    private static final List<QuickBattleResultPacket> RESULTS = new ArrayList<>();
    private TestWorld w;

    @BeforeAll
    static void startMod(@TempDir Path gameDir) {
        // Set before onInitialize so the settings file lands in this class's temporary config
        // folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        new QuickBattleFabric().onInitialize();
        ClientPlayNetworking.registerGlobalReceiver(QuickBattleResultPacket.TYPE, (packet, context) -> RESULTS.add(packet));
    }

    @BeforeEach
    void newWorld() {
        QuickBattleConfig.load(FabricLoader.getInstance().getConfigDir());
        RESULTS.clear();
        PlayPosableAnimationPacket.SENT.clear();
        w = new TestWorld();
    }

    /** A level 50 Charmander whose Scratch knocks out any low-level target. */
    private Pokemon strongCharmander() {
        // Slot 0 holds a normal physical move of power 40, and Attack 999 lets it knock out the
        // level 5 targets used here.
        Pokemon mine = w.inParty(TestWorld.pokemon("charmander", 50, TestWorld.move(ElementalTypes.NORMAL, DamageCategories.PHYSICAL, 40)));
        mine.setStat(Stats.ATTACK, 999);
        return mine;
    }

    private void startBattle(Entity target) {
        ClientPlayNetworking.send(new QuickBattleInitiatePacket(target.getId(), 0));
    }

    private boolean animated(Entity entity, String animation) {
        // True only when an animation packet for this entity, containing that animation, went to
        // this test's player.
        return PlayPosableAnimationPacket.SENT.stream()
                .anyMatch(p -> p.entityId == entity.getId() && p.animations.contains(animation) && p.recipient == w.player);
    }

    private List<String> chat() {
        return w.player.chatLog.stream().map(Component::getString).toList();
    }

    @Test
    void victorySendsOutAttacksAwardsAndRemovesTheWildPokemon() {
        Pokemon mine = strongCharmander();
        // The Power Bracer on the attacker and the Exp. Share on the second party member are what
        // the EV and shared XP checks below depend on.
        mine.setHeldItem(new ItemStack(new Item("cobblemon:power_bracer")));
        Pokemon sharer = w.inParty(TestWorld.pokemon("squirtle", 10));
        sharer.setHeldItem(new ItemStack(new Item("cobblemon:exp_share")));
        PokemonEntity wild = w.spawn(TestWorld.pokemon("rattata", 5), 5, 0);

        startBattle(wild);
        w.tickServer(1);
        Entity out = mine.getEntity();
        assertNotNull(out, "sent out");
        // One tick in, the Pokemon stands at x 2, z 0, between the player at the origin and the
        // target at x 5.
        assertEquals(2.0, out.position().x, 1e-6);
        assertEquals(0.0, out.position().z, 1e-6);

        // Twenty ticks in total bring the hit: the physical animation, the target's faint and
        // exactly one result packet.
        w.tickServer(19);
        assertTrue(animated(out, "physical"));
        assertTrue(animated(wild, "faint"));
        assertEquals(1, RESULTS.size());
        QuickBattleResultPacket result = RESULTS.get(0);
        assertTrue(result.victory());
        assertEquals(wild.getId(), result.targetEntityId());
        assertEquals("Rattata", result.pokemonName());
        int xp = result.xpGained();
        assertTrue(xp > 0);
        assertEquals(xp, mine.getExperience());
        // The Exp. Share holder gets half, rounded down by integer division; for example, 37 XP
        // gives it 18.
        assertEquals(xp / 2, sharer.getExperience());
        // Yields are 8 Attack and 1 Speed; the attacker gets both, the sharer only the Speed
        // point, so its Attack stays 0.
        assertArrayEquals(new int[] {0, 8, 0, 0, 0, 1}, result.evYields());
        assertEquals(8, mine.getEvs().get(Stats.ATTACK));
        assertEquals(1, mine.getEvs().get(Stats.SPEED));
        assertEquals(0, sharer.getEvs().get(Stats.ATTACK));
        assertEquals(1, sharer.getEvs().get(Stats.SPEED));
        List<String> chat = chat();
        assertEquals(2, chat.size(), chat.toString());
        for (String part : List.of("Charmander", "Rattata", "+" + xp + " XP", "8 Atk EV", "1 Spe EV")) {
            assertTrue(chat.get(0).contains(part), chat.get(0) + " lacks " + part);
        }
        assertEquals("Squirtle gained " + xp / 2 + " XP from the Exp. Share.", chat.get(1));

        // At tick 39 the fainted target is still there; one more tick, 20 after the hit, removes
        // it with credit to the player and recalls the attacker.
        w.tickServer(19);
        assertSame(wild, w.level.getEntity(wild.getId()));
        w.tickServer(1);
        assertNull(w.level.getEntity(wild.getId()), "gone 20 ticks after the hit");
        assertSame(w.player, wild.getLastHurtByPlayer());
        assertNull(mine.getEntity(), "recalled");
        assertTrue(out.isRemoved());
    }

    @Test
    void legendaryGoesAheadWhenAllowed() {
        // With allowLegendary on, the Mewtwo that a refusal case turns away is fought and beaten.
        QuickBattleConfig.get().setAllowLegendary(true);
        strongCharmander();
        startBattle(w.spawn(TestWorld.pokemon("mewtwo", 5), 5, 0));
        w.tickServer(20);
        assertTrue(RESULTS.get(0).victory());
    }

    @Test
    void defeatCostsHpAndKeepsOneWhenFaintingIsDisabled() {
        // Electric against the ground-type Geodude: no effect, a sure defeat
        Pokemon mine = w.inParty(TestWorld.pokemon("pikachu", 50, TestWorld.move(ElementalTypes.ELECTRIC, DamageCategories.SPECIAL, 40)));
        // The electric move has no effect on Geodude, so maximum damage and knock-out chance are 0
        // and the calculator's shortfall is 1, making the loss at least half of max HP.
        PokemonEntity wild = w.spawn(TestWorld.pokemon("geodude", 50), 5, 0);
        int maxHp = mine.getMaxHealth();

        startBattle(wild);
        w.tickServer(1);
        Entity out = mine.getEntity();
        w.tickServer(39);
        assertTrue(animated(out, "special"));
        QuickBattleResultPacket result = RESULTS.get(0);
        assertFalse(result.victory());
        assertEquals(0.0, result.typeEffectiveness());
        assertTrue(result.damagePercent() > 0);
        int hp = mine.getCurrentHealth();
        // The packet carries the loss in percent, so remaining HP is max HP minus that percentage
        // of it.
        assertEquals(maxHp - maxHp * result.damagePercent() / 100, hp);
        assertEquals("Pikachu lost against the wild Geodude and took " + (maxHp - hp) + " damage.", chat().get(0));
        assertSame(wild, w.level.getEntity(wild.getId()));
        assertFalse(animated(wild, "faint"));
        assertNull(mine.getEntity());

        // With fainting disabled at low HP, a defeat from 10 HP leaves 1, so chat reports 9
        // damage.
        QuickBattleConfig.get().setDisableFaintingAtLowHP(true);
        mine.setCurrentHealth(10);
        startBattle(wild);
        w.tickServer(40);
        assertEquals(1, mine.getCurrentHealth());
        assertEquals("Pikachu lost against the wild Geodude and took 9 damage.", chat().get(1));
    }

    /** What a refusal case may change before the packet goes out, and once the sequence has started. */
    static final class Refusal {
        final TestWorld w;
        final Pokemon mine;
        /**
         * Not final: a setup may replace the target, as the legendary case does by spawning a
         * Mewtwo.
         */
        PokemonEntity wild;
        /**
         * Runs after the first server tick, so a case can change state once the battle has begun;
         * a no-op by default.
         */
        Runnable midway = () -> {};

        Refusal(TestWorld w, Pokemon mine, PokemonEntity wild) {
            this.w = w;
            this.mine = mine;
            this.wild = wild;
        }
    }

    private static Arguments refusal(String name, String key, Consumer<Refusal> setup) {
        return Arguments.of(name, key, setup);
    }

    static Stream<Arguments> refusals() {
        // Each key is the suffix of the expected quickbattle.error translation. Busy and being
        // captured share being_captured, and owned and pastured share not_wild. No PP is the only
        // case applied midway.
        return Stream.of(
                refusal("player in battle", "in_battle", r -> Cobblemon.INSTANCE.getBattleRegistry().startBattle(r.w.player)),
                refusal("target too far", "too_far", r -> r.wild.setPos(40, 0, 0)),
                refusal("target in battle", "target_in_battle", r -> r.wild.battleId = UUID.randomUUID()),
                refusal("target busy", "being_captured", r -> r.wild.setBusy(true)),
                refusal("target being captured", "being_captured", r -> r.wild.beingCaptured = true),
                refusal("target owned", "not_wild", r -> r.wild.getPokemon().setOwnerUUID(UUID.randomUUID())),
                refusal("target pastured", "not_wild", r -> r.wild.tethering = new Object()),
                refusal("target shiny", "shiny", r -> r.wild.getPokemon().setShiny(true)),
                refusal("target legendary", "legendary", r -> r.wild = r.w.spawn(TestWorld.pokemon("mewtwo", 5), 5, 0)),
                refusal("no party", "no_party", r -> Cobblemon.INSTANCE.getStorage().getParty(r.w.player).set(0, null)),
                refusal("no usable move", "no_usable_move",
                        r -> r.mine.getMoveSet().setMove(0, TestWorld.move(ElementalTypes.NORMAL, DamageCategories.STATUS, 0))),
                refusal("no PP left", "no_pp", r -> r.midway = () -> r.mine.getMoveSet().get(0).setCurrentPp(0)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("refusals")
    void refusalAnswersAndChangesNothing(String name, String key, Consumer<Refusal> setup) {
        // Every case starts from a battle that would otherwise be won: the strong Charmander
        // against a level 5 Rattata at x 5.
        Refusal r = new Refusal(w, strongCharmander(), w.spawn(TestWorld.pokemon("rattata", 5), 5, 0));
        setup.accept(r);
        int hp = r.mine.getCurrentHealth();

        startBattle(r.wild);
        w.tickServer(1);
        r.midway.run();
        // Forty-five ticks in total run past the 40 the defeat test waits, so a late hit or
        // removal would still show.
        w.tickServer(44);

        // Chat holds just the refusal message. No result goes out, and the target stays at full HP
        // without fainting. The attacker keeps its HP, XP and EVs and is not left out.
        assertEquals(List.of(Component.translatable("quickbattle.error." + key).getString()), chat());
        assertTrue(RESULTS.isEmpty());
        assertSame(r.wild, w.level.getEntity(r.wild.getId()));
        assertEquals(r.wild.getPokemon().getMaxHealth(), r.wild.getPokemon().getCurrentHealth());
        assertFalse(animated(r.wild, "faint"));
        assertEquals(hp, r.mine.getCurrentHealth());
        assertEquals(0, r.mine.getExperience());
        assertEquals(0, Arrays.stream(Stats.values()).mapToInt(r.mine.getEvs()::get).sum());
        assertNull(r.mine.getEntity());
    }
}

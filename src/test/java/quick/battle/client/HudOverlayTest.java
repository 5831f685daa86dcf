/*
 * Draws the Fabric client's HUD for a Pokémon entity placed in front of the player, then checks
 * both the text lines drawn and which pixels were covered. render adds the target, fires one
 * end-of-tick event so the client can pick it up, draws one frame into an 854x480 image and
 * removes the target again. drawn reads that image back in GUI coordinates. A level 50 Charmander
 * with ember is placed in party slot 0 and selected once, and the shared config is reset before
 * each test.
 */
package quick.battle.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.client.QuickBattleFabricClient;

/**
 * The target panel and reticle drawn through the loader's HUD event, on a 427x240 GUI (scale 2).
 */
class HudOverlayTest {

    /**
     * A shared instance, which is why newWorld resets its fields and tests that change a setting
     * change it back.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final QuickBattleConfig config = QuickBattleConfig.get();
    private BufferedImage image;

    @BeforeAll
    static void startClient() {
        new QuickBattleFabricClient().onInitializeClient();
        Pokemon charmander = PokemonSpecies.INSTANCE.getByName("charmander").create(50);
        charmander.getMoveSet().setMove(0, new Move("ember", ElementalTypes.FIRE, DamageCategories.SPECIAL, 40, 25));
        // The selected party member is the attacker whose moves feed the win chance.
        CobblemonClient.INSTANCE.getStorage().getParty().setSlot(0, charmander);
        CobblemonClient.INSTANCE.getStorage().setSelectedSlot(0);
    }

    @BeforeEach
    void newWorld() {
        mc.level = new Level(true);
        mc.player = new LocalPlayer(mc.level, "Ash");
        // The chained assignment sets both fields directly, without the setters.
        config.showOverlay = config.showReticle = true;
        config.setOverlayPosition(1);
    }

    /** A target 5 blocks in front of the player, a client tick, then one HUD frame. */
    private List<String> render(String species, boolean shiny) {
        Pokemon pokemon = PokemonSpecies.INSTANCE.getByName(species).create(10);
        pokemon.setShiny(shiny);
        PokemonEntity target = new PokemonEntity(mc.level, pokemon);
        // Five blocks along z, which matches the "◈ 5.0m" distance line.
        target.setPos(0, 0, 5);
        mc.level.addFreshEntity(target);
        // The tick must run before the frame, or there is no target to draw.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(mc, image);
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, new DeltaTracker.DefaultValue(1f));
        // Removed so the next render sees only its own target.
        target.discard();
        return graphics.drawnText;
    }

    /** Whether anything was drawn in the GUI rectangle. */
    private boolean drawn(int x1, int y1, int x2, int y2) {
        // GUI scale 2 doubles each coordinate. For example, the GUI rectangle from 8 to 108 covers
        // pixels 16 to 215.
        for (int x = x1 * 2; x < x2 * 2; x++) {
            for (int y = y1 * 2; y < y2 * 2; y++) {
                // The top byte is alpha, so any pixel that is not fully transparent counts as
                // drawn.
                if (image.getRGB(x, y) >>> 24 != 0) return true;
            }
        }
        return false;
    }

    private boolean reticleDrawn() {
        // The target's middle projects to about (213, 155)
        return drawn(190, 135, 237, 176);
    }

    @Test
    void panelShowsTheTargetWinChanceEvYieldAndKeyHint() {
        List<String> text = render("pikachu", false);
        // Checks the species with its level, the distance, the EV yield and the key hint.
        assertTrue(text.containsAll(List.of("Pikachu Lv.10", "◈ 5.0m", "EV: 2 Spe", "[G] Quick Battle")), text.toString());
        // The win chance is a whole number of percent.
        assertTrue(text.stream().anyMatch(line -> line.matches("\\d+% win chance")), text.toString());
        assertTrue(reticleDrawn());
    }

    @Test
    void shinyAndLegendaryTargetsShowTheRefusalLine() {
        List<String> shiny = render("pikachu", true);
        List<String> legendary = render("mewtwo", false);
        assertTrue(shiny.containsAll(List.of("✦ Shiny!", "Battle it normally")), shiny.toString());
        assertTrue(legendary.containsAll(List.of("⚔ Legendary!", "Battle it normally", "EV: 3 SpA")), legendary.toString());
        for (List<String> text : List.of(shiny, legendary)) {
            // Refused targets show neither a win chance nor the key hint.
            assertTrue(text.stream().noneMatch(line -> line.contains("win chance") || line.contains("Quick Battle")), text.toString());
        }

        // Restored afterwards because the config instance outlives this test.
        config.setAllowLegendary(true);
        assertTrue(render("mewtwo", false).stream().anyMatch(line -> line.endsWith("% win chance")));
        config.setAllowLegendary(false);
    }

    @Test
    void overlayAndReticleCanBeSwitchedOff() {
        config.setShowOverlay(false);
        // With the overlay off no text is drawn, yet the reticle still is.
        assertEquals(List.of(), render("pikachu", false));
        // This rectangle is the top-left panel area, which is where position 1, set in newWorld,
        // puts the panel.
        assertFalse(drawn(8, 8, 108, 60), "no panel");
        assertTrue(reticleDrawn());

        config.setShowOverlay(true);
        config.setShowReticle(false);
        assertFalse(render("pikachu", false).isEmpty());
        assertTrue(drawn(8, 8, 108, 60));
        assertFalse(reticleDrawn());
    }

    @Test
    void overlayPositionMovesThePanelToItsCorner() {
        // 0 bottom-left, 1 top-left, 2 top-right, 3 bottom-right
        int[][] corners = {{12, 200}, {12, 12}, {395, 12}, {395, 200}};
        // For each position, only the matching corner box of 20x25 GUI units may contain pixels.
        for (int position = 0; position < 4; position++) {
            config.setOverlayPosition(position);
            render("pikachu", false);
            for (int corner = 0; corner < 4; corner++) {
                int[] at = corners[corner];
                assertEquals(corner == position, drawn(at[0], at[1], at[0] + 20, at[1] + 25), "position " + position + ", corner " + corner);
            }
        }
    }
}

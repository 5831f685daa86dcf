/*
 * Opens the settings screen through the Mod Menu factory and through NeoForge's
 * IConfigScreenFactory extension. It clicks widgets by their labels and reads the JSON file
 * written to the temporary config directory. find matches a label prefix, besides finds the "+" or
 * "-" button on the same row by its y, and click presses the left button at a widget's centre.
 * Each test first loads the config from its own fresh directory, and the last test checks the key
 * and gamepad button names.
 */
package quick.battle.config;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import quick.battle.QuickBattleCommon;
import quick.battle.client.TargetIndicatorRenderer;
import quick.battle.fabric.ModMenuIntegration;
import quick.battle.fabric.client.QuickBattleFabricClient;
import quick.battle.neoforge.QuickBattleNeoForgeClientSetup;

/**
 * The settings screen as Mod Menu and NeoForge's mod list open it, on a 427x240 GUI.
 */
class QuickBattleConfigScreenTest {

    /**
     * An instance field, so each test gets a new, empty directory.
     */
    @TempDir
    Path configDir;
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * An anonymous subclass used as the parent, so the tests can check that closing returns to it.
     */
    private final Screen parent = new Screen(Component.literal("Mods")) {};

    private AbstractWidget find(Screen screen, String label) {
        // Prefix matching lets a label include its current value. If no widget matches,
        // orElseThrow fails the test.
        return screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private AbstractWidget besides(Screen screen, AbstractWidget row, String sign) {
        // Widgets with the same y are treated as one row.
        return screen.children().stream().filter(w -> w.getY() == row.getY() && w.getMessage().getString().equals(sign))
                .findFirst().orElseThrow();
    }

    private void click(Screen screen, AbstractWidget widget) {
        // Button 0 is the left button, and mouseClicked must report the click as handled.
        assertTrue(screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0));
    }

    /** The values of these settings in the config file. */
    private String saved(String... keys) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(configDir.resolve("cobblemon_quick_battle.json"))).getAsJsonObject();
        // The values are joined with single spaces, in the order the keys are given.
        return Stream.of(keys).map(key -> json.get(key).getAsString()).collect(Collectors.joining(" "));
    }

    @Test
    void modMenuScreenChangesSettingsBindsTheKeyAndSavesOnEscape() throws Exception {
        QuickBattleConfig.load(configDir);
        Screen screen = new ModMenuIntegration().getModConfigScreenFactory().create(parent);
        mc.setScreen(screen);

        click(screen, find(screen, "EV Gain: On"));
        click(screen, find(screen, "Overlay Corner: Top Left"));
        // One "+" raises the cooldown from 2.0s to 2.5s. It is saved below as 50, which is 2.5 ×
        // 20 ticks per second.
        click(screen, besides(screen, find(screen, "Cooldown: 2.0s"), "+"));
        find(screen, "EV Gain: Off");
        find(screen, "Overlay Corner: Top Right");
        find(screen, "Cooldown: 2.5s");

        // Clicking the key row starts waiting for a key. H binds it, and the next click starts
        // waiting again.
        click(screen, find(screen, "Quick Battle Key: G"));
        find(screen, "Quick Battle Key: > Press a key <");
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_H, 0, 0));
        click(screen, find(screen, "Quick Battle Key: H"));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(screen, mc.screen, "Escape while waiting only cancels");
        find(screen, "Quick Battle Key: H");

        // With no key being awaited, Escape closes the screen and saves.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(parent, mc.screen);
        // Saved as EV gain off, corner 2 (top right), 50 ticks, and 72, which is GLFW's code for
        // H.
        assertEquals("false 2 50 72", saved("enableEVYield", "overlayPosition", "cooldownTicks", "quickBattleKey"));

        // Back in game, facing a wild Pokemon, the HUD's key hint names the new key
        mc.setScreen(null);
        // The client starts after the screen closes, so the HUD reads the newly bound key.
        new QuickBattleFabricClient().onInitializeClient();
        mc.level = new Level(true);
        mc.player = new LocalPlayer(mc.level, "Ash");
        PokemonEntity target = new PokemonEntity(mc.level, PokemonSpecies.INSTANCE.getByName("pikachu").create(10));
        target.setPos(0, 0, 5);
        mc.level.addFreshEntity(target);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        GuiGraphics graphics = new GuiGraphics(mc, new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB));
        // Draws the HUD directly with partial tick 1, without going through a loader event.
        TargetIndicatorRenderer.renderHUD(graphics, 1f);
        assertTrue(graphics.drawnText.contains("[H] Quick Battle"), graphics.drawnText.toString());
    }

    @Test
    void neoForgeScreenCyclesTheGamepadButtonStepsTheVolumeAndSavesOnDone() throws Exception {
        QuickBattleConfig.load(configDir);
        ModContainer container = new ModContainer(QuickBattleCommon.MOD_ID);
        ModLoadingContext.get().setActiveContainer(container);
        // Registering attaches the screen factory to the active container, which is then looked up
        // as an extension.
        QuickBattleNeoForgeClientSetup.registerConfigScreen();
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
        mc.setScreen(screen);

        // One click moves the button from Y to the value saved as 4.
        click(screen, find(screen, "Gamepad Button: Y"));
        AbstractWidget volume = find(screen, "Victory Volume: 15%");
        // Four decrements from 15% end at 0%, and the value stays there.
        for (int i = 0; i < 4; i++) click(screen, besides(screen, volume, "-"));
        assertEquals("Victory Volume: 0%", volume.getMessage().getString(), "stops at the setter's bound");
        click(screen, find(screen, "Reticle: On"));

        click(screen, find(screen, "Done"));
        assertSame(parent, mc.screen);
        // Saved as button 4, volume 0 and reticle off, written by Done rather than by Escape.
        assertEquals("4 0 false", saved("controllerButton", "victorySoundVolume", "showReticle"));
    }

    @Test
    void keyAndGamepadButtonNames() {
        // -1 maps to "None", and keypad and arrow keys get spelled-out names.
        assertEquals(List.of("G", "7", "F12", "Space", "Left Shift", "Up Arrow", "Keypad +", "None"), Stream.of(
                GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_F12, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_LEFT_SHIFT,
                GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_KP_ADD, -1).map(QuickBattleConfigScreen::getKeyDisplayName).toList());
        // Index 15 has no name, so it falls back to "Button 15".
        assertEquals(List.of("A", "RB", "D-Pad Left", "Button 15"),
                Stream.of(0, 5, 14, 15).map(QuickBattleConfigScreen::getControllerButtonDisplayName).toList());
    }
}

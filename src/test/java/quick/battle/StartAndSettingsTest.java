/*
 * Starts the mod through each loader's entry point on a temporary game dir and checks
 * config/cobblemon_quick_battle.json under it. Defaults are written when the file is absent and
 * used when it can't be parsed, while the stored values of an existing file are taken.
 */
package quick.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quick.battle.config.QuickBattleConfig;
import quick.battle.fabric.QuickBattleFabric;
import quick.battle.neoforge.QuickBattleNeoForge;

/**
 * Both entry points read the settings file from their loader's config folder.
 */
class StartAndSettingsTest {

    private static final String FILE = "cobblemon_quick_battle.json";

    @Test
    void fabricWritesTheDefaultsWhenThereIsNoFile(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        new QuickBattleFabric().onInitialize();

        // Afterwards the file holds the defaults (40 cooldown ticks, legendaries off, key code
        // 71), and the loaded settings match them.
        JsonObject written = JsonParser.parseString(Files.readString(gameDir.resolve("config").resolve(FILE))).getAsJsonObject();
        assertEquals(40, written.get("cooldownTicks").getAsInt());
        assertFalse(written.get("allowLegendary").getAsBoolean());
        assertEquals(71, written.get("quickBattleKey").getAsInt());
        assertEquals(40, QuickBattleConfig.get().getCooldownTicks());
    }

    @Test
    void aMalformedFileGivesTheDefaults(@TempDir Path gameDir) throws Exception {
        // The double comma makes the JSON invalid, so the loaded settings fall back to the default
        // 40 rather than the file's 100.
        Files.writeString(Files.createDirectories(gameDir.resolve("config")).resolve(FILE), "{\"cooldownTicks\": 100,,");
        startNeoForge(gameDir);

        assertEquals(40, QuickBattleConfig.get().getCooldownTicks());
    }

    @Test
    void neoForgeTakesTheValuesOfAnExistingFile(@TempDir Path gameDir) throws Exception {
        Path file = Files.createDirectories(gameDir.resolve("config")).resolve(FILE);
        String json = "{\"cooldownTicks\": 100, \"allowLegendary\": true}";
        Files.writeString(file, json);
        startNeoForge(gameDir);

        assertEquals(100, QuickBattleConfig.get().getCooldownTicks());
        assertTrue(QuickBattleConfig.get().isAllowLegendary());
        // quickBattleKey, absent from the file, takes its default, and the file is left exactly as
        // written.
        assertEquals(71, QuickBattleConfig.get().getQuickBattleKey());
        assertEquals(json, Files.readString(file));
    }

    /**
     * Follows LoaderHost's NeoForge start: paths at the game dir, then the container made active
     * before the entry class is built with its mod bus.
     */
    private static void startNeoForge(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModContainer container = new ModContainer(QuickBattleCommon.MOD_ID);
        ModLoadingContext.get().setActiveContainer(container);
        new QuickBattleNeoForge(container.getEventBus());
    }
}

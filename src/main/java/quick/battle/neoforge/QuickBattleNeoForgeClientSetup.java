package quick.battle.neoforge;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import quick.battle.config.QuickBattleConfigScreen;

/**
 * NeoForge client setup: makes the mod list's Config button open the settings screen.
 */
public class QuickBattleNeoForgeClientSetup {

    public static void registerConfigScreen() {
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
                () -> (container, parent) -> new QuickBattleConfigScreen(parent));
    }
}

/*
 * Plugs the mod's config screen into Mod Menu: the constructor reference becomes the factory that
 * builds a QuickBattleConfigScreen from the parent screen.
 */
package quick.battle.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import quick.battle.config.QuickBattleConfigScreen;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return QuickBattleConfigScreen::new;
    }
}

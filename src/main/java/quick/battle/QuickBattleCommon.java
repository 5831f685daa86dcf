package quick.battle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-independent start of Quick Battle, shared by the Fabric and NeoForge entry points.
 */
public class QuickBattleCommon {
    public static final String MOD_ID = "cobblemon_quick_battle";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static void init() {
        LOGGER.info("Cobblemon Quick Battle initialized");
    }
}

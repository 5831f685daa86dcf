// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.config.CobblemonConfig;

/** The mod's singleton (a Kotlin object): storage, battle registry and config. */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final BattleRegistry battleRegistry = new BattleRegistry();
    private final CobblemonConfig config = new CobblemonConfig();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public BattleRegistry getBattleRegistry() {
        return battleRegistry;
    }

    public CobblemonConfig getConfig() {
        return config;
    }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.storage.ClientStorageManager;

/** The client side singleton (a Kotlin object, so its fields are static). */
public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private static final ClientStorageManager storage = new ClientStorageManager();
    private static Object battle;

    private CobblemonClient() {
    }

    public ClientStorageManager getStorage() {
        return storage;
    }

    /** The battle the player is in, or null. */
    public void setBattle(Object battle) {
        CobblemonClient.battle = battle;
    }
}

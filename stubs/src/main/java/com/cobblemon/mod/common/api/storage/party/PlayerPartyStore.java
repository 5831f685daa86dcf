// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.storage.party;

import java.util.UUID;

public class PlayerPartyStore extends PartyStore {
    public PlayerPartyStore(UUID playerUUID) {
        super(playerUUID);
    }
}

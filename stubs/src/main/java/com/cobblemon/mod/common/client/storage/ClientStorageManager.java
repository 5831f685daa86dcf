// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.client.storage;

/** The client's view of its party and the selected slot. */
public class ClientStorageManager {
    private final ClientParty party = new ClientParty();
    private int selectedSlot;

    public ClientParty getParty() {
        return party;
    }

    public void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }
}

// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.world.item;

public class Item {
    private final String id;

    /** id like "cobblemon:exp_share" (the registry name). */
    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.world.item;

/**
 * Item-and-count pair whose count, unlike Minecraft's, never changes.
 */
public final class ItemStack {
    private static final Item AIR = new Item("minecraft:air");
    public static final ItemStack EMPTY = new ItemStack(AIR, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == AIR || count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}

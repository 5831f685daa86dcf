// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client;

/**
 * No set() here, unlike Minecraft's OptionInstance, so the value never changes.
 */
public class OptionInstance<T> {
    private final T value;

    OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}

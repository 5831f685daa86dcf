// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client;

public class Options {
    /**
     * Always 70, Minecraft's default field of view.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }
}

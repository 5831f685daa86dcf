// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Prints each sound played and keeps it. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        System.out.println("[sound] " + sound.getLocation() + " volume=" + sound.getVolume() + " pitch=" + sound.getPitch());
        played.add(sound);
    }
}

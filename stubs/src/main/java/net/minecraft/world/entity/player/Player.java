// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Chat and action bar messages are printed and kept. */
public class Player extends LivingEntity {
    public final List<Component> chatLog = new ArrayList<>();
    public final List<Component> actionBarLog = new ArrayList<>();
    private final String name;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
        (actionBar ? actionBarLog : chatLog).add(message);
    }
}

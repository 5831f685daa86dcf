// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;
    private Player lastHurtByPlayer;

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Only floored at 0 here; Minecraft also caps health at the maximum.
        this.health = Math.max(0, health);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
    }

    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer;
    }
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.pokemon;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** A Pokemon's data: level, stats, health, moves, EVs, experience, held item, owner and entity. */
public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final Map<Stats, Integer> stats = new EnumMap<>(Stats.class);
    private final MoveSet moveSet = new MoveSet();
    private final EVs evs = new EVs();
    private int level;
    private int currentHealth;
    private int experience;
    private boolean shiny;
    private ItemStack heldItem = ItemStack.EMPTY;
    private UUID ownerUUID;
    private PokemonEntity entity;

    Pokemon(Species species, int level) {
        this.species = species;
        setLevel(level);
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return species.getStandardForm();
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level and recomputes the stats from the base stats, keeping the share of health left. */
    public void setLevel(int level) {
        float healthRatio = stats.isEmpty() ? 1f : (float) currentHealth / getMaxHealth();
        this.level = level;
        for (Stats stat : Stats.values()) {
            int fromBase = 2 * species.getBaseStat(stat) * level / 100;
            stats.put(stat, stat == Stats.HP ? fromBase + level + 10 : fromBase + 5);
        }
        currentHealth = Math.round(healthRatio * getMaxHealth());
    }

    /** Sets a stat; HP sets the max health and keeps the current health within it. */
    public void setStat(Stats stat, int value) {
        stats.put(stat, value);
        if (stat == Stats.HP) setCurrentHealth(currentHealth);
    }

    public int getMaxHealth() {
        return stats.get(Stats.HP);
    }

    public int getAttack() {
        return stats.get(Stats.ATTACK);
    }

    public int getDefence() {
        return stats.get(Stats.DEFENCE);
    }

    public int getSpecialAttack() {
        return stats.get(Stats.SPECIAL_ATTACK);
    }

    public int getSpecialDefence() {
        return stats.get(Stats.SPECIAL_DEFENCE);
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    /** Sets the health, kept within 0..max health. */
    public void setCurrentHealth(int health) {
        currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public ElementalType getPrimaryType() {
        return species.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return species.getSecondaryType();
    }

    public MutableComponent getDisplayName() {
        return Component.literal(species.getName());
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /** True when the species has every one of the labels. */
    public boolean hasLabels(String... labels) {
        for (String label : labels) {
            if (!species.getLabels().contains(label)) return false;
        }
        return true;
    }

    public boolean isLegendary() {
        return hasLabels("legendary");
    }

    public boolean isMythical() {
        return hasLabels("mythical");
    }

    public boolean isUltraBeast() {
        return hasLabels("ultra_beast");
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public EVs getEvs() {
        return evs;
    }

    public int getExperience() {
        return experience;
    }

    public void addExperience(ExperienceSource source, int xp) {
        experience += xp;
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** The entity out in the world, or null. */
    public PokemonEntity getEntity() {
        return entity;
    }

    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    /** Spawns this Pokemon's entity at the position; the mutation runs before it joins the level. */
    public PokemonEntity sendOut(ServerLevel level, Vec3 position, Object illusion, Function1<? super PokemonEntity, Unit> mutation) {
        PokemonEntity spawned = new PokemonEntity(level, this);
        spawned.setPos(position);
        mutation.invoke(spawned);
        level.addFreshEntity(spawned);
        return spawned;
    }

    /** Takes the entity out of the world. */
    public void recall() {
        if (entity != null) {
            entity.discard();
            entity = null;
        }
    }
}

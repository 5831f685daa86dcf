// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.types;

import java.util.HashMap;
import java.util.Map;

/** The 18 types, looked up by name. */
public final class ElementalTypes {
    private static final Map<String, ElementalType> BY_NAME = new HashMap<>();

    public static final ElementalType NORMAL = register("normal");
    public static final ElementalType FIRE = register("fire");
    public static final ElementalType WATER = register("water");
    public static final ElementalType GRASS = register("grass");
    public static final ElementalType ELECTRIC = register("electric");
    public static final ElementalType ICE = register("ice");
    public static final ElementalType FIGHTING = register("fighting");
    public static final ElementalType POISON = register("poison");
    public static final ElementalType GROUND = register("ground");
    public static final ElementalType FLYING = register("flying");
    public static final ElementalType PSYCHIC = register("psychic");
    public static final ElementalType BUG = register("bug");
    public static final ElementalType ROCK = register("rock");
    public static final ElementalType GHOST = register("ghost");
    public static final ElementalType DRAGON = register("dragon");
    public static final ElementalType DARK = register("dark");
    public static final ElementalType STEEL = register("steel");
    public static final ElementalType FAIRY = register("fairy");

    private ElementalTypes() {
    }

    private static ElementalType register(String name) {
        ElementalType type = new ElementalType(name);
        BY_NAME.put(name, type);
        return type;
    }

    /** The type of that name (any case), or null. */
    public static ElementalType get(String name) {
        return BY_NAME.get(name.toLowerCase());
    }
}

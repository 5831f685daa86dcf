// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    ElementalType(String name) {
        this.name = name;
    }

    /** Lowercase name, e.g. "fire". */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

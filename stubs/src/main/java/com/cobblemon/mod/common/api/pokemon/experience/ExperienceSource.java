// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.pokemon.experience;

/** Where a Pokemon's experience comes from. */
public interface ExperienceSource {
}

// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.pokemon.experience;

/** Experience given by another mod, named by its id. */
public class SidemodExperienceSource implements ExperienceSource {
    private final String sidemodId;

    public SidemodExperienceSource(String sidemodId) {
        this.sidemodId = sidemodId;
    }

    public String getSidemodId() {
        return sidemodId;
    }
}

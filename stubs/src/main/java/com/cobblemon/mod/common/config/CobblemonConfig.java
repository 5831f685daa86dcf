// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    public float experienceMultiplier = 2.0f;
}

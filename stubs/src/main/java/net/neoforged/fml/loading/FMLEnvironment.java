// Stand-in for NeoForge FML (not served by any registry here): plain, called members only.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host. */
    public static Dist dist = Dist.CLIENT;
}

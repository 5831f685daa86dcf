// Stand-in for NeoForge 21.1 (not served by any registry here): plain, called members only.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus (the real NeoForge event bus). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}

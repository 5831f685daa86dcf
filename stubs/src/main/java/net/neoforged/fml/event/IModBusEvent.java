// Stand-in for NeoForge FML (not served by any registry here): plain, called members only.
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}

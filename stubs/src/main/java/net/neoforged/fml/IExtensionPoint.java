// Stand-in for NeoForge FML (not served by any registry here): plain, called members only.
package net.neoforged.fml;

public interface IExtensionPoint {
}

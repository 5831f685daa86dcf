// Stand-in for Minecraft 1.21.1 (not served by any registry here): plain, called members only.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}

// Stand-in for Minecraft's RegistryAccess; the stand-in registries are global, so it carries nothing.
package net.minecraft.core;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {
    }
}

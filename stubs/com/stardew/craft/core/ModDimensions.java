// Stand-in for stardewcraft's ModDimensions: its farm dimension.
package com.stardew.craft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class ModDimensions {
    public static final ResourceKey<Level> STARDEW_VALLEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("stardewcraft", "stardew_valley"));

    private ModDimensions() {
    }
}

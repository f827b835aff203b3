package com.mileria.mileria.api;

import com.mileria.mileria.api.plant.AgriPlant;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Entry point to the mod's crop data: the plants and what is done with them.
 */
public final class AgriApi {
    private static final Registry<AgriPlant> PLANTS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mileria", "plant")), null);

    private AgriApi() {
    }

    public static Optional<Registry<AgriPlant>> getPlantRegistry() {
        return Optional.of(PLANTS);
    }

    public static Optional<AgriPlant> getPlant(@Nullable ResourceLocation id) {
        return id == null ? Optional.empty() : PLANTS.getOptional(id);
    }
}

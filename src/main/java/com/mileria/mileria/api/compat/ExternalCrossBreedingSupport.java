package com.mileria.mileria.api.compat;

import com.mileria.mileria.api.crop.AgriCrop;
import com.mileria.mileria.api.genetic.AgriCrossBreedEngine;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;

/**
 * Lets other mods' crops take part in cross-breeding on crop sticks.
 */
public final class ExternalCrossBreedingSupport {
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private ExternalCrossBreedingSupport() {
    }

    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    public static boolean supportsSpecies(ResourceLocation species) {
        return PROVIDERS.stream().anyMatch(provider -> provider.supportsSpecies(species));
    }

    public static boolean supportsSticks(LevelReader level, BlockPos target) {
        return PROVIDERS.stream().anyMatch(provider -> provider.supportsSticks(level, target));
    }

    /** The first provider's answer that handles the breeding on the target; empty if none does. */
    public static Optional<Boolean> breed(AgriCrossBreedEngine engine, AgriCrop target, RandomSource random) {
        for (Provider provider : PROVIDERS) {
            Optional<Boolean> result = provider.breed(engine, target, random);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    public interface Provider {
        /** Whether a child of this species can be grown through the provider. */
        boolean supportsSpecies(ResourceLocation species);

        /** Whether crop sticks can stand at the target. */
        boolean supportsSticks(LevelReader level, BlockPos target);

        /** Breeds onto the target: whether a child was planted, or empty when the provider does not handle it. */
        Optional<Boolean> breed(AgriCrossBreedEngine engine, AgriCrop target, RandomSource random);
    }
}

/*
 * Static access point to the crop data. It holds the plant, mutation and weed registries and a
 * single mutation handler, all created when the class loads. The registry getters wrap their
 * registry in Optional.of, so they are never empty. getCrop finds the crop through the block
 * entity at a position. harvest first asks the external harvest providers and falls back to that
 * crop only when none of them handles the position.
 */
package com.mileria.mileria.api;

import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.api.crop.AgriCrop;
import com.mileria.mileria.api.genetic.AgriMutation;
import com.mileria.mileria.api.genetic.AgriMutationHandler;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.api.plant.AgriWeed;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Entry point to the mod's crop data: the plants and what is done with them.
 */
public final class AgriApi {
    /**
     * Registry keys are mileria:plant, mileria:mutation and mileria:weed.
     */
    private static final Registry<AgriPlant> PLANTS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mileria", "plant")), null);
    private static final Registry<AgriMutation> MUTATIONS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mileria", "mutation")), null);
    private static final Registry<AgriWeed> WEEDS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mileria", "weed")), null);
    /**
     * getMutationHandler and getMutationsFromParents share this one handler instance.
     */
    private static final AgriMutationHandler MUTATION_HANDLER = new AgriMutationHandler();

    private AgriApi() {
    }

    public static Optional<Registry<AgriPlant>> getPlantRegistry() {
        return Optional.of(PLANTS);
    }

    public static Optional<AgriPlant> getPlant(@Nullable ResourceLocation id) {
        // A null id short-circuits to empty without touching the registry, and an id that is not
        // registered also gives empty.
        return id == null ? Optional.empty() : PLANTS.getOptional(id);
    }

    public static Optional<Registry<AgriMutation>> getMutationRegistry() {
        return Optional.of(MUTATIONS);
    }

    public static Optional<Registry<AgriWeed>> getWeedRegistry() {
        return Optional.of(WEEDS);
    }

    public static AgriMutationHandler getMutationHandler() {
        return MUTATION_HANDLER;
    }

    public static Stream<AgriMutation> getMutationsFromParents(String first, String second) {
        // The parents are species id strings, passed straight to the shared handler.
        return MUTATION_HANDLER.getMutationsFromParents(first, second);
    }

    public static Optional<AgriCrop> getCrop(BlockGetter level, BlockPos pos) {
        // This is empty when the position has no block entity or its block entity is not an
        // AgriCrop.
        return level.getBlockEntity(pos) instanceof AgriCrop crop ? Optional.of(crop) : Optional.empty();
    }

    /** Harvests the crop at the position: through the external providers first, then the mod's own crop. */
    public static boolean harvest(Level level, BlockPos pos, Consumer<ItemStack> output) {
        return switch (ExternalHarvestSupport.harvest(level, pos, output)) {
            // A provider's REJECTED ends the harvest with false and never reaches the mod's own
            // crop.
            case HARVESTED -> true;
            case REJECTED -> false;
            // With no AgriCrop at the position this gives false; the crop's harvest gets null as
            // the harvesting entity.
            case UNHANDLED -> getCrop(level, pos).map(crop -> crop.harvest(output, null)).orElse(false);
        };
    }
}

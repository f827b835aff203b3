/*
 * Stores a plant species id, and optionally a serialized genome, in a seed stack's custom data,
 * and reads them back as a genome that is checked against that species. toStack builds such stacks
 * and getGenome resolves them, falling back to a baseline genome when only the species is stored.
 * useOn plants the resolved genome into crop sticks that have no plant, no weeds and no cross
 * sticks. Planting runs on the server only, and one seed is taken unless the player is in
 * creative.
 */
package com.mileria.mileria.common.item;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.registry.ModItems;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's seed item: one item for every plant, the species (and the genome, if any) kept on the stack.
 * Used on empty crop sticks, it plants its genome there.
 */
public class AgriSeedItem extends Item {
    /**
     * Keys inside the stack's custom data tag: toStack writes them, and getSpecies and getGenome
     * read them.
     */
    public static final String SPECIES_KEY = "species";
    public static final String GENOME_KEY = "genome";

    public AgriSeedItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static ResourceLocation getSpecies(ItemStack stack) {
        // tryParse returns null instead of throwing for text that is not a valid resource
        // location, so callers must expect null here.
        return ResourceLocation.tryParse(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(SPECIES_KEY));
    }

    /** The stack's genome (a baseline one if it has none); empty for an unknown plant or a broken or foreign genome. */
    public static Optional<AgriGenome> getGenome(ItemStack stack) {
        ResourceLocation species = getSpecies(stack);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only a species for which AgriApi finds a plant gets past this check to the genome lookup
        // below.
        if (AgriApi.getPlant(species).isEmpty()) {
            return Optional.empty();
        }
        try {
            // A stored genome is decoded from its sub-tag; without one, a baseline genome is built
            // from the species id. An IllegalArgumentException from either call is caught below
            // and becomes an empty result.
            AgriGenome genome = tag.contains(GENOME_KEY) ? AgriGenome.fromNBT(tag.getCompound(GENOME_KEY)) : AgriGenome.baseline(species.toString());
            // The filter drops a genome whose species gene trait differs from the stack's species.
            // For example, a stack marked mileria:wheat that carries a genome with another species
            // trait returns empty.
            return Optional.of(genome).filter(found -> found.getSpeciesGene().getTrait().equals(species.toString()));
        } catch (IllegalArgumentException broken) {
            return Optional.empty();
        }
    }

    /**
     * Builds a one-seed stack that holds only the species id, so getGenome will give a baseline
     * genome for it.
     */
    public static ItemStack toStack(AgriPlant plant) {
        ItemStack stack = new ItemStack(ModItems.SEED.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(SPECIES_KEY, plant.getId().toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static ItemStack toStack(AgriPlant plant, AgriGenome genome) {
        ItemStack stack = toStack(plant);
        // The custom data was just set by toStack(plant), so it is present here. Its tag is
        // copied, extended with the genome and set back as new custom data.
        CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        CompoundTag genes = new CompoundTag();
        genome.writeToNBT(genes);
        tag.put(GENOME_KEY, genes);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Only empty, uncrossed crop sticks take a seed. Any other block returns PASS, so other
        // handling of the click can still happen.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof CropBlockEntity crop)
                || crop.hasPlant() || crop.hasWeeds() || crop.isCrossCropSticks()) {
            return InteractionResult.PASS;
        }
        Optional<AgriGenome> genome = getGenome(context.getItemInHand());
        if (genome.isEmpty()) {
            // A seed whose genome cannot be resolved fails on both sides and is not used up.
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            // plantGenome may still leave the crop empty, so hasPlant is checked again and the
            // seed is kept in that case.
            crop.plantGenome(genome.get(), context.getPlayer());
            if (!crop.hasPlant()) {
                return InteractionResult.FAIL;
            }
            // A use with no player also takes a seed; only a creative player keeps it.
            if (context.getPlayer() == null || !context.getPlayer().isCreative()) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}

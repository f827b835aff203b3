package com.mileria.mileria.common.item;

import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.common.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's seed item: one item for every plant, the species kept on the stack.
 */
public class AgriSeedItem extends Item {
    public static final String SPECIES_KEY = "species";

    public AgriSeedItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static ResourceLocation getSpecies(ItemStack stack) {
        return ResourceLocation.tryParse(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(SPECIES_KEY));
    }

    public static ItemStack toStack(AgriPlant plant) {
        ItemStack stack = new ItemStack(ModItems.SEED.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(SPECIES_KEY, plant.getId().toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}

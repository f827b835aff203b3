/*
 * Keeps a seed bag's sorter as an index into SORTERS in the stack's custom data. It can read that
 * index, step it with wrap-around, and build the translated message that names the current sorter.
 */
package com.mileria.mileria.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * A bag of seeds; its sorter decides the order in which the seeds come out.
 */
public class SeedBagItem extends Item {
    /**
     * The stored int indexes this list, and each name forms part of a translation key, so order
     * and spelling both matter.
     */
    public static final List<String> SORTERS = List.of("default", "growth", "gain", "strength", "resistance");
    private static final String SORTER_KEY = "sorter";

    public SeedBagItem(Properties properties) {
        super(properties);
    }

    public static int getSorter(ItemStack bag) {
        // A missing key reads as 0. floorMod keeps any stored value in 0..4, so a stored 7 reads
        // as 2 (gain) and -1 reads as 4 (resistance).
        return Math.floorMod(bag.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(SORTER_KEY), SORTERS.size());
    }

    /** Moves the sorter by the given number of steps, wrapping around. */
    public static void changeSorter(ItemStack bag, int delta) {
        CompoundTag tag = bag.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // For example, sorter 0 with delta -3 gives floorMod(-3, 5) = 2. Other entries in the
        // copied tag are kept.
        tag.putInt(SORTER_KEY, Math.floorMod(getSorter(bag) + delta, SORTERS.size()));
        bag.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static Component sorterMessage(ItemStack bag) {
        // The sorter name fills the inner key, so index 1 gives mileria.seed_bag.sorter.growth.
        return Component.translatable("mileria.message.seed_bag.sorter",
                Component.translatable("mileria.seed_bag.sorter." + SORTERS.get(getSorter(bag))));
    }
}

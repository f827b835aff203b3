/*
 * Decides whether an MileRia seed stack counts as holding an animal food or tempt tag. isFoodTag
 * runs first as a cheap filter on the tag path. matchesFoodTag then looks up the seed's plant and
 * walks each seed link's items, returning on the first match.
 */
package com.mileria.mileria.common.handler;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.codecs.AgriSeed;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.util.Platform;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Lets procedural seed items match animal food and tempt tags through the items that their
 * plant's seed entries point to.
 *
 * <p>A seed matches only if at least one linked item, other than a seed item itself, carries the
 * exact tag.</p>
 */
public final class SeedFoodCompat {
    private SeedFoodCompat() {
    }

    /**
     * Only the path suffix is checked, so any namespace qualifies; for example a path ending in
     * "_food" or "_tempt_items" passes.
     */
    public static boolean isFoodTag(TagKey<Item> tag) {
        String path = tag.location().getPath();
        return path.endsWith("_food") || path.endsWith("_tempt_items");
    }

    public static boolean matchesFoodTag(ItemStack stack, TagKey<Item> tag) {
        if (!(stack.getItem() instanceof AgriSeedItem) || !isFoodTag(tag)) {
            return false;
        }

        // An unknown species gives an empty Optional, which orElse turns into false; a link that
        // resolves to no items simply adds nothing.
        return AgriApi.getPlant(AgriSeedItem.getSpecies(stack)).map(plant -> {
            for (AgriSeed link : plant.getSeeds()) {
                for (Item item : Platform.get().getItemsFromLocation(link.item())) {
                    // Nested seed items are skipped; only concrete items are checked against the tag.
                    if (!(item instanceof AgriSeedItem) && item.builtInRegistryHolder().is(tag)) {
                        return true;
                    }
                }
            }
            return false;
        }).orElse(false);
    }
}

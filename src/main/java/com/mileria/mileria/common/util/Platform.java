package com.mileria.mileria.common.util;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * What the mod asks of the loader it runs on.
 */
public final class Platform {
    private static final Platform INSTANCE = new Platform();

    private Platform() {
    }

    public static Platform get() {
        return INSTANCE;
    }

    /** The registered item with the given id, if there is one. */
    public List<Item> getItemsFromLocation(ResourceLocation location) {
        return BuiltInRegistries.ITEM.getOptional(location).stream().toList();
    }
}

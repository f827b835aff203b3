/*
 * Registers a plain item that adds no behavior of its own to Item.
 */
package com.mileria.mileria.common.item;

import net.minecraft.world.item.Item;

/**
 * Held to inspect crops.
 */
public class MagnifyingGlassItem extends Item {
    public MagnifyingGlassItem(Properties properties) {
        super(properties);
    }
}

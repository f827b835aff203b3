package com.mileria.mileria.common.item;

import net.minecraft.world.item.Item;

/**
 * Tool for cutting clippings from plants.
 */
public class ClipperItem extends Item {
    public ClipperItem(Properties properties) {
        super(properties);
    }
}

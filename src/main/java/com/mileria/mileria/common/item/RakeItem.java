package com.mileria.mileria.common.item;

import net.minecraft.world.item.Item;

/**
 * Tool for clearing weeds from crops.
 */
public class RakeItem extends Item {
    public RakeItem(Properties properties) {
        super(properties);
    }
}

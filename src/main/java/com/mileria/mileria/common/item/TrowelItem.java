package com.mileria.mileria.common.item;

import net.minecraft.world.item.Item;

/**
 * Tool for lifting a plant to plant it again elsewhere.
 */
public class TrowelItem extends Item {
    public TrowelItem(Properties properties) {
        super(properties);
    }
}

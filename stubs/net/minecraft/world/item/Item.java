// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The block this item places, if it is a block item. */
    public Block getBlock() {
        return null;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.holder(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }
    }
}

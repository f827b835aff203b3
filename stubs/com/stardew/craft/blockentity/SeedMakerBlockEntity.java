// Stand-in for stardewcraft's SeedMakerBlockEntity: makes two seeds of a crop from one of its produce.
package com.stardew.craft.blockentity;

import com.stardew.craft.StardewCraft;
import com.stardew.craft.item.artisan.SeedMakerOutputResolver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class SeedMakerBlockEntity extends TimedProductionBlockEntity {
    public SeedMakerBlockEntity(BlockPos pos, BlockState state) {
        super(StardewCraft.SEED_MAKER_ENTITY.get(), pos, state, 20);
    }

    @Override
    protected ItemStack outputFor(ItemStack input) {
        Item seed = SeedMakerOutputResolver.resolve(input.getItem());
        return seed == Items.AIR ? ItemStack.EMPTY : new ItemStack(seed, 2);
    }
}

// Stand-in for stardewcraft's CactusSeedItem: cactus seeds grow only in a garden pot, in any season.
package com.stardew.craft.item.crop;

import com.stardew.craft.block.utility.GardenPotBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class CactusSeedItem extends SeedItem {
    public CactusSeedItem(ResourceLocation crop) {
        super(crop);
    }

    @Override
    protected boolean isPlantingAllowed(Level level, BlockPos pos, int season) {
        return level.getBlockState(pos.below()).getBlock() instanceof GardenPotBlock;
    }
}

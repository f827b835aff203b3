// Stand-in for stardewcraft's GardenPotBlock: a pot of soil; crops in it are potted.
package com.stardew.craft.block.utility;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class GardenPotBlock extends TerrainSoils.Soil {
    public GardenPotBlock() {
        super(false, false);
    }

    /** Whether a crop state at pos would stand in a garden pot. */
    public static boolean isPottedPlant(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof StardewCropBlock && level.getBlockState(pos.below()).getBlock() instanceof GardenPotBlock;
    }
}

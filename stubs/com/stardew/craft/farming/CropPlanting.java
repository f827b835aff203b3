// Stand-in for stardewcraft's CropPlanting: puts a crop into the world.
package com.stardew.craft.farming;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.utility.GardenPotBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class CropPlanting {
    private CropPlanting() {
    }

    /** Places the crop state at pos, potted in a garden pot, with its upper half for a two-block crop. */
    public static boolean place(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof StardewCropBlock) || !state.canSurvive(level, pos)) {
            return false;
        }
        BlockState root = state.setValue(StardewCropBlock.POTTED, level.getBlockState(pos.below()).getBlock() instanceof GardenPotBlock);
        if (!level.setBlock(pos, root, Block.UPDATE_ALL)) {
            return false;
        }
        if (root.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            level.setBlock(pos.above(), root.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
        return true;
    }
}

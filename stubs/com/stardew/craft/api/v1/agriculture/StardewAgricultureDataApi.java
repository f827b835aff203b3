// Stand-in for stardewcraft's StardewAgricultureDataApi: the data of the crop a block state is.
package com.stardew.craft.api.v1.agriculture;

import com.stardew.craft.block.crop.StardewCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StardewAgricultureDataApi {
    private StardewAgricultureDataApi() {
    }

    /** The crop's data, or null when the state is no crop. */
    public static StardewCropData crop(BlockState state) {
        return state.getBlock() instanceof StardewCropBlock crop ? crop.data() : null;
    }

    public static StardewCropData crop(Level level, BlockPos pos, BlockState state) {
        return crop(state);
    }
}

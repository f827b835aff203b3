// Stand-in for stardewcraft's SeasonLocationRules: where seasons do not count for crops.
package com.stardew.craft.farming;

import com.stardew.craft.block.utility.GardenPotBlock;
import com.stardew.craft.core.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SeasonLocationRules {
    private SeasonLocationRules() {
    }

    /** Outside the valley, and in garden pots, crops ignore the seasons. */
    public static boolean seedsIgnoreSeasonsHere(Level level, BlockPos pos) {
        return !level.dimension().equals(ModDimensions.STARDEW_VALLEY) || level.getBlockState(pos.below()).getBlock() instanceof GardenPotBlock;
    }
}

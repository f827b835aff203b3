// Stand-in for stardewcraft's GiantCropGrowth: the nightly check that turns squares of mature crops into giant crops.
package com.stardew.craft.api.v1.internal.giant;

import com.stardew.craft.api.v1.agriculture.StardewCropRuntime;
import com.stardew.craft.api.v1.agriculture.StardewCropState;
import com.stardew.craft.api.v1.agriculture.StardewGiantCrops;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public final class GiantCropGrowth {
    private GiantCropGrowth() {
    }

    public record Statistics(int checked, int formed) {
    }

    /** A trigger at the north-west corner of a 3x3 square of eligible roots of one crop becomes a giant crop. */
    public static Statistics process(ServerLevel level, Collection<BlockPos> roots, Set<BlockPos> watered, int day, boolean offline,
                                     Collection<BlockPos> triggers) {
        Set<BlockPos> eligible = new HashSet<>(roots);
        int checked = 0;
        int formed = 0;
        for (BlockPos anchor : triggers) {
            CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(level).getState(level, anchor);
            if (!eligible.contains(anchor) || growth == null || growth.lastGiantDay == day
                    || !(level.getBlockState(anchor).getBlock() instanceof StardewCropBlock crop) || crop.giantForm() == null) {
                continue;
            }
            growth.lastGiantDay = day;
            checked++;
            StardewGiantCrops.Definition definition = new StardewGiantCrops.Definition(crop.giantForm(), 3, 1, 3);
            List<StardewCropState> crops = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(anchor, anchor.offset(definition.width() - 1, 0, definition.depth() - 1))) {
                if (eligible.contains(pos) && level.getBlockState(pos).is(crop)) {
                    crops.add(StardewCropRuntime.inspect(level, pos));
                }
            }
            List<BlockPos> changes = StardewGiantCrops.HANDLER.plan(new StardewGiantCrops.Context(level, anchor, definition), crops);
            for (BlockPos pos : changes) {
                eligible.remove(pos);
                level.setBlock(pos, definition.block().defaultBlockState(), Block.UPDATE_ALL);
            }
            for (BlockPos pos : changes) {
                level.updateNeighborsAt(pos, definition.block());
            }
            formed += changes.isEmpty() ? 0 : 1;
        }
        return new Statistics(checked, formed);
    }
}

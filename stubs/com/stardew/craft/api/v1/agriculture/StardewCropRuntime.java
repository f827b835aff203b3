// Stand-in for stardewcraft's StardewCropRuntime: reads a crop at a position and harvests it for machines.
package com.stardew.craft.api.v1.agriculture;

import com.stardew.craft.block.crop.StardewCropBlock;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class StardewCropRuntime {
    private StardewCropRuntime() {
    }

    public record HarvestResult(boolean harvested) {
    }

    /** The crop whose block is at pos (either half), or null. */
    public static StardewCropState inspect(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof StardewCropBlock crop)) {
            return null;
        }
        boolean upper = state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
        BlockPos root = upper ? pos.below() : pos;
        BlockState rootState = level.getBlockState(root);
        if (!rootState.is(crop)) {
            return null;
        }
        boolean mature = level instanceof ServerLevel server
                ? crop.isMature(server, root, rootState) : rootState.getValue(StardewCropBlock.AGE) == 3;
        return new StardewCropState(BuiltInRegistries.BLOCK.getKey(crop), root,
                upper ? StardewCropState.Part.UPPER : StardewCropState.Part.ROOT, rootState.getValue(StardewCropBlock.AGE), mature);
    }

    /** A machine (a junimo) harvests the crop at pos: the produce goes to output. */
    public static HarvestResult harvestForAutomation(ServerLevel level, BlockPos pos, int farmingLevel, Consumer<ItemStack> output) {
        StardewCropState crop = inspect(level, pos);
        BlockState root = crop == null ? null : level.getBlockState(crop.root());
        return new HarvestResult(root != null && !((StardewCropBlock) root.getBlock()).tryHarvestByJunimo(level, crop.root(), root, farmingLevel, output).isEmpty());
    }
}

// Stand-in for stardewcraft's WildSeedCropBlock: a wild seed crop that, once mature, turns into one of its
// season's forage blocks.
package com.stardew.craft.block.crop;

import com.stardew.craft.api.v1.agriculture.StardewCropData;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class WildSeedCropBlock extends StardewCropBlock {
    private static final RandomSource RANDOM = RandomSource.create();

    private final List<ResourceLocation> forms;

    public WildSeedCropBlock(StardewCropData data, List<ResourceLocation> forms) {
        super(data);
        this.forms = List.copyOf(forms);
    }

    public List<ResourceLocation> forms() {
        return forms;
    }

    @Override
    public void growCropOneDayInternal(ServerLevel level, BlockPos pos, BlockState state, boolean wet,
                                       CropGrowthManager.CropGrowthState growth) {
        super.growCropOneDayInternal(level, pos, state, wet, growth);
        if (isMature(level, pos, level.getBlockState(pos))) {
            transformToForage(level, pos);
        }
    }

    public void transformToForage(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, pickRandomForage(RANDOM).defaultBlockState(), UPDATE_ALL);
    }

    private Block pickRandomForage(RandomSource random) {
        return BuiltInRegistries.BLOCK.get(forms.get(random.nextInt(forms.size())));
    }
}

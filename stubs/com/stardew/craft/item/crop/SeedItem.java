// Stand-in for stardewcraft's seed items: used on the top of crop soil, they plant their crop in season.
package com.stardew.craft.item.crop;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.farming.CropPlanting;
import com.stardew.craft.farming.SeasonLocationRules;
import com.stardew.craft.manager.CropGrowthManager;
import com.stardew.craft.time.StardewTimeManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SeedItem extends Item {
    private final ResourceLocation crop;

    public SeedItem(ResourceLocation crop) {
        super(new Properties());
        this.crop = crop;
    }

    protected StardewCropBlock crop() {
        return (StardewCropBlock) BuiltInRegistries.BLOCK.get(crop);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().above();
        BlockState state = crop().defaultBlockState();
        if (context.getClickedFace() != Direction.UP || !level.getBlockState(pos).isAir() || !state.canSurvive(level, pos)
                || state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && !level.getBlockState(pos.above()).isAir()) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!isPlantingAllowed(level, pos, StardewTimeManager.get().getCurrentSeason()) || !CropPlanting.place(server, pos, state)) {
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() != null) {
            CropGrowthManager.get(server).getState(server, pos).planterUuid = context.getPlayer().getUUID();
            if (!context.getPlayer().isCreative()) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.CONSUME;
    }

    /** Seeds are planted in their crop's seasons, except where seasons do not count. */
    protected boolean isPlantingAllowed(Level level, BlockPos pos, int season) {
        return SeasonLocationRules.seedsIgnoreSeasonsHere(level, pos) || crop().data().seasons().contains(StardewTimeManager.SEASONS.get(season));
    }
}

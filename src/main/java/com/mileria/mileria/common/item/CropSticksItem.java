/*
 * Places and upgrades crop sticks of one variant. A click on a crop block entity tries to turn
 * matching empty sticks into cross sticks. A click on anything else tries to place a new crop
 * block on the neighbouring face. Both successful paths end in consume, which takes one item
 * unless the player is in creative.
 */
package com.mileria.mileria.common.item;

import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places crop sticks of its variant on the clicked face; used on empty crop sticks of its variant, makes them cross crop sticks.
 */
public class CropSticksItem extends Item {
    /**
     * The variant this item places, which existing sticks must also have before they can be
     * crossed; ModItems sets it once per item.
     */
    private final CropStickVariant variant;

    public CropSticksItem(CropStickVariant variant, Properties properties) {
        super(properties);
        this.variant = variant;
    }

    public CropStickVariant getVariant() {
        return variant;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.getBlockEntity(context.getClickedPos()) instanceof CropBlockEntity crop) {
            // Sticks that hold a plant or weeds, are already crossed, or are of another variant
            // refuse the upgrade. A click on crop sticks never falls through to placing new ones.
            if (crop.hasPlant() || crop.hasWeeds() || crop.isCrossCropSticks()
                    || crop.getBlockState().getValue(CropBlock.STICK_VARIANT) != variant) {
                return InteractionResult.FAIL;
            }
            // The state change and the sound happen on the server; the client still reaches
            // consume and returns success.
            if (!level.isClientSide()) {
                crop.setCrossCropSticks(true);
                variant.playSound(level, context.getClickedPos());
            }
            return consume(context);
        }
        // The target is the block beside the clicked face. For example, a click on the top of
        // farmland at y 64 targets y 65.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BlockState sticks = ModBlocks.CROP.get().defaultBlockState().setValue(CropBlock.STICK_VARIANT, variant);
        // The checks stop at the first failure: an occupied spot, a spot where the sticks cannot
        // survive, then a setBlock that returns false.
        if (!level.getBlockState(pos).isAir() || !sticks.canSurvive(level, pos) || !level.setBlock(pos, sticks, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        variant.playSound(level, pos);
        return consume(context);
    }

    /**
     * Shared ending for both paths: a null player or a non-creative player loses one item.
     */
    private static InteractionResult consume(UseOnContext context) {
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
    }
}

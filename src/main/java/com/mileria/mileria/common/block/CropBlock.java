/*
 * Crop sticks whose block state carries the stick material and the water and lava flags;
 * CropFluids may add one more property for extra fluids. The sticks survive if they hold a fluid,
 * stand on farmland or an external provider supports them. Every random tick is passed to the
 * CropBlockEntity, which handles weeds, breeding and plant growth. The drop count depends on
 * whether that entity holds cross sticks.
 */
package com.mileria.mileria.common.block;

import com.mileria.mileria.api.compat.ExternalCrossBreedingSupport;
import com.mileria.mileria.common.block.entity.CropBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * Crop sticks: they stand on farmland, in a fluid they hold, or where an external provider supports them, and drop
 * their sticks when broken. Their block entity holds the crop, which grows on random ticks.
 */
public class CropBlock extends Block implements SimpleFluidloggedBlock, EntityBlock {
    /**
     * The stick material; it decides which sticks item the block drops.
     */
    public static final EnumProperty<CropStickVariant> STICK_VARIANT = EnumProperty.create("variant", CropStickVariant.class);

    public CropBlock(Properties properties) {
        super(properties);
        // Both fluid flags start false, so newly created sticks hold no fluid.
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false).setValue(LAVALOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STICK_VARIANT, WATERLOGGED, LAVALOGGED);
        // This property is added only when CropFluids supplies one. It must be declared here,
        // because a block state cannot take a value for a property its definition lacks.
        CropFluids.property().ifPresent(builder::add);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Any one condition is enough; the fluid check comes first, so fluidlogged sticks need
        // nothing beneath them.
        return CropFluids.isFluidlogged(state) || level.getBlockState(pos.below()).getBlock() instanceof FarmBlock
                || ExternalCrossBreedingSupport.supportsSticks(level, pos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CropBlockEntity(pos, state);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Always true, so empty sticks get random ticks too; the block entity decides whether
        // anything happens.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The type check skips the tick when no crop entity is at this position.
        if (level.getBlockEntity(pos) instanceof CropBlockEntity crop) {
            crop.applyGrowthTick();
        }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Delegating to CropFluids lets the extra fluids, as well as water and lava, report as the
        // block's fluid.
        return CropFluids.getFluidState(state);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        ItemStack sticks = CropStickVariant.toItem(state.getValue(STICK_VARIANT));
        // Cross crop sticks count as two sticks, so they drop two items; for example, iron cross
        // sticks drop two iron crop sticks. Without a crop entity the drop is one.
        sticks.setCount(blockEntity instanceof CropBlockEntity crop && crop.isCrossCropSticks() ? 2 : 1);
        return List.of(sticks);
    }
}

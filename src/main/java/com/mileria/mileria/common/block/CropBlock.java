package com.mileria.mileria.common.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * Crop sticks: they stand on farmland, or in a fluid they hold, and drop their sticks when broken.
 */
public class CropBlock extends Block implements SimpleFluidloggedBlock {
    public static final EnumProperty<CropStickVariant> STICK_VARIANT = EnumProperty.create("variant", CropStickVariant.class);

    public CropBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false).setValue(LAVALOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STICK_VARIANT, WATERLOGGED, LAVALOGGED);
        CropFluids.property().ifPresent(builder::add);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return CropFluids.isFluidlogged(state) || level.getBlockState(pos.below()).getBlock() instanceof FarmBlock;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return CropFluids.getFluidState(state);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return List.of(CropStickVariant.toItem(state.getValue(STICK_VARIANT)));
    }
}

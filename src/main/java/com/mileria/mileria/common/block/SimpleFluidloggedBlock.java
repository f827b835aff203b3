/*
 * Default bucket handling for blocks whose state can carry water, lava or a CropFluids fluid.
 * Filling asks CropFluids.withFluid for the filled state, which is null when the fluid cannot be
 * held. Fluid can be placed only into a block that holds none. Draining reads the current fluid
 * from CropFluids, empties the block and returns that fluid's bucket.
 */
package com.mileria.mileria.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * A block that can hold water, lava or one of the {@link CropFluids extra fluids}: buckets pour them in
 * and take them out.
 */
public interface SimpleFluidloggedBlock extends LiquidBlockContainer, BucketPickup {
    BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Lava needs its own flag because only WATERLOGGED comes from BlockStateProperties.
     */
    BooleanProperty LAVALOGGED = BooleanProperty.create("lavalogged");

    @Override
    default boolean canPlaceLiquid(Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Refuses a second fluid and any fluid CropFluids cannot represent.
        return !CropFluids.isFluidlogged(state) && CropFluids.withFluid(state, fluid) != null;
    }

    @Override
    default boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        BlockState filled = CropFluids.isFluidlogged(state) ? null : CropFluids.withFluid(state, fluidState.getType());
        // setBlock runs only when a filled state exists, and its result tells whether the world
        // took the change.
        return filled != null && level.setBlock(pos, filled, Block.UPDATE_ALL);
    }

    @Override
    default ItemStack pickupBlock(Player player, LevelAccessor level, BlockPos pos, BlockState state) {
        FluidState fluid = CropFluids.getFluidState(state);
        // A block with no fluid is left alone, and the empty stack means nothing was picked up.
        if (fluid.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The fluid is read before draining, so the returned bucket matches what the block held.
        CropFluids.drain(level, pos, state);
        return new ItemStack(fluid.getType().getBucket());
    }
}

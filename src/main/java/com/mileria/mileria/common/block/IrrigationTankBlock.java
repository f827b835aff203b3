/*
 * A plain block that only creates an IrrigationTankBlockEntity; the water amount lives in that
 * entity, and the block keeps no state of its own.
 */
package com.mileria.mileria.common.block;

import com.mileria.mileria.common.block.entity.IrrigationTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tank that stores water for irrigation.
 */
public class IrrigationTankBlock extends Block implements EntityBlock {
    public IrrigationTankBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each new entity starts with an empty tank.
        return new IrrigationTankBlockEntity(pos, state);
    }
}

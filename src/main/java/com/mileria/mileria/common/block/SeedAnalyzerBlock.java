/*
 * A plain block that creates a SeedAnalyzerBlockEntity for each placement; the stored seed and the
 * rules for accepting it live in that entity.
 */
package com.mileria.mileria.common.block;

import com.mileria.mileria.common.block.entity.SeedAnalyzerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The seed analyzer: holds a seed to be looked at.
 */
public class SeedAnalyzerBlock extends Block implements EntityBlock {
    public SeedAnalyzerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The new entity holds no seed until insertSeed accepts one.
        return new SeedAnalyzerBlockEntity(pos, state);
    }
}

/*
 * Acts as one provider in ExternalIrrigationSupport's chain, deciding per block whether Starfield
 * handles watering. Inactive compat, non-server levels and unloaded positions are reported as
 * unhandled; crop blocks are deferred with CONTINUE only when their species is registered;
 * crop-supporting soil is wetted and the request ends with STOP.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.compat.ExternalIrrigationSupport;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Waters Starfield crop soil directly; known Starfield crops are passed on to
 * the remaining providers.
 */
public final class NativeStarfieldIrrigation implements ExternalIrrigationSupport.Provider {
    @Override
    public ExternalIrrigationSupport.Result irrigate(Level level, BlockPos position, BlockState state) {
        if (!StarfieldCompat.isActive() || !(level instanceof ServerLevel) || !level.hasChunkAt(position)) {
            return ExternalIrrigationSupport.Result.UNHANDLED;
        }
        if (state.getBlock() instanceof StardewCropBlock) {
            return StarfieldCompat.species(
                BuiltInRegistries.BLOCK.getKey(state.getBlock())
            ).isPresent()
                ? ExternalIrrigationSupport.Result.CONTINUE
                : ExternalIrrigationSupport.Result.UNHANDLED;
        }
        // Anything that is neither a crop block nor crop-supporting soil is left to other
        // providers.
        if (!TerrainSoils.cropSupport(state)) {
            return ExternalIrrigationSupport.Result.UNHANDLED;
        }
        // The block is only rewritten when moisture is below maximum and the soil does not block
        // sprinklers, but STOP is returned for every crop-supporting soil, including unchanged
        // ones.
        if (!TerrainSoils.blocksSprinklers(state)
            && state.hasProperty(FarmBlock.MOISTURE)
            && state.getValue(FarmBlock.MOISTURE) < FarmBlock.MAX_MOISTURE) {
            level.setBlock(position, state.setValue(FarmBlock.MOISTURE, FarmBlock.MAX_MOISTURE), Block.UPDATE_ALL);
        }
        return ExternalIrrigationSupport.Result.STOP;
    }
}

/*
 * Declares the mod's three blocks in a deferred register under the mod id. Each supplier builds
 * its block only when the register fires.
 */
package com.mileria.mileria.common.registry;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.IrrigationTankBlock;
import com.mileria.mileria.common.block.SeedAnalyzerBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MileRia.MOD_ID);

    /**
     * noCollission lets entities walk through crop sticks.
     */
    public static final DeferredHolder<Block, CropBlock> CROP = BLOCKS.register("crop_sticks", () -> new CropBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final DeferredHolder<Block, IrrigationTankBlock> IRRIGATION_TANK = BLOCKS.register("irrigation_tank",
            () -> new IrrigationTankBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, SeedAnalyzerBlock> SEED_ANALYZER = BLOCKS.register("seed_analyzer",
            () -> new SeedAnalyzerBlock(BlockBehaviour.Properties.of()));

    /**
     * Only holds static registrations and is never instantiated.
     */
    private ModBlocks() {
    }
}

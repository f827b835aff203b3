/*
 * Declares the mod's block entity types in a deferred register under the mod id. Each type binds a
 * block entity constructor to the one block from ModBlocks that can hold it. The suppliers call
 * ModBlocks holders, so those blocks must already be registered when this register fires.
 */
package com.mileria.mileria.common.registry;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.block.entity.IrrigationTankBlockEntity;
import com.mileria.mileria.common.block.entity.SeedAnalyzerBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MileRia.MOD_ID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IrrigationTankBlockEntity>> IRRIGATION_TANK = BLOCK_ENTITIES.register(
            "irrigation_tank", () -> BlockEntityType.Builder.of(IrrigationTankBlockEntity::new, ModBlocks.IRRIGATION_TANK.get()).build(null));
    /**
     * The crop block entity uses the path crop_sticks, the same path as its block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CropBlockEntity>> CROP = BLOCK_ENTITIES.register(
            "crop_sticks", () -> BlockEntityType.Builder.of(CropBlockEntity::new, ModBlocks.CROP.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeedAnalyzerBlockEntity>> SEED_ANALYZER = BLOCK_ENTITIES.register(
            "seed_analyzer", () -> BlockEntityType.Builder.of(SeedAnalyzerBlockEntity::new, ModBlocks.SEED_ANALYZER.get()).build(null));

    /**
     * Only holds static registrations and is never instantiated.
     */
    private ModBlockEntities() {
    }
}

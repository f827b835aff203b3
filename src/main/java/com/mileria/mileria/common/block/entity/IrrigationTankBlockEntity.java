package com.mileria.mileria.common.block.entity;

import com.mileria.mileria.common.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The water an irrigation tank holds, in millibuckets.
 */
public class IrrigationTankBlockEntity extends BlockEntity {
    public static final int CAPACITY = 8000;

    private int content;

    public IrrigationTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.IRRIGATION_TANK.get(), pos, state);
    }

    public int getContent() {
        return content;
    }

    public int getCapacity() {
        return CAPACITY;
    }

    /** Adds up to the given amount of water; returns how much was (or, without execute, would be) taken. */
    public int pushWater(int amount, boolean execute) {
        int accepted = Math.max(0, Math.min(amount, CAPACITY - content));
        if (execute && accepted > 0) {
            content += accepted;
            setChanged();
        }
        return accepted;
    }

    /** Takes up to the given amount of water out; returns how much was (or, without execute, would be) drained. */
    public int drainWater(int amount, boolean execute) {
        int drained = Math.max(0, Math.min(amount, content));
        if (execute && drained > 0) {
            content -= drained;
            setChanged();
        }
        return drained;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("content", content);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        content = Math.clamp(tag.getInt("content"), 0, CAPACITY);
    }
}

package com.mileria.mileria.common.block.entity;

import com.mileria.mileria.api.compat.ExternalSeedSupport;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The seed lying in a seed analyzer: one of the mod's seeds or a seed an external provider accepts.
 */
public class SeedAnalyzerBlockEntity extends BlockEntity {
    private ItemStack seed = ItemStack.EMPTY;

    public SeedAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEED_ANALYZER.get(), pos, state);
    }

    public boolean hasSeed() {
        return !seed.isEmpty();
    }

    /** Takes the seed if the analyzer is empty and the seed fits; returns what was not taken. */
    public ItemStack insertSeed(ItemStack stack) {
        if (hasSeed() || stack.isEmpty()) {
            return stack;
        }
        ItemStack accepted = stack.getItem() instanceof AgriSeedItem
                ? AgriSeedItem.getGenome(stack).map(genome -> stack.copy()).orElse(ItemStack.EMPTY)
                : ExternalSeedSupport.prepare(stack, level);
        if (accepted.isEmpty()) {
            return stack;
        }
        seed = accepted;
        setChanged();
        return ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (hasSeed()) {
            tag.put("seed", seed.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        seed = ItemStack.parseOptional(registries, tag.getCompound("seed"));
    }
}

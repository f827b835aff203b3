/*
 * Lists the stick materials and gives each a lowercase serialized name, which the block's variant
 * property uses. It maps a variant to its sticks item through ModItems, and an item back to its
 * variant through CropSticksItem.
 */
package com.mileria.mileria.common.block;

import com.mileria.mileria.common.item.CropSticksItem;
import com.mileria.mileria.common.registry.ModItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The materials crop sticks are made of; each has its own sticks item.
 */
public enum CropStickVariant implements StringRepresentable {
    WOODEN, IRON, OBSIDIAN;

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps names such as "iron" the same under locales like Turkish, where
        // lowercasing "I" gives another letter.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The sound of sticks of this material being placed. */
    public void playSound(Level level, BlockPos pos) {
        // With a null player, the sound is sent to every nearby player, including the one placing
        // the sticks.
        level.playSound(null, pos, switch (this) {
            case WOODEN -> SoundEvents.WOOD_PLACE;
            case IRON -> SoundEvents.METAL_PLACE;
            case OBSIDIAN -> SoundEvents.STONE_PLACE;
        }, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    public static ItemStack toItem(CropStickVariant variant) {
        return new ItemStack(ModItems.CROP_STICKS.get(variant).get());
    }

    @Nullable
    public static CropStickVariant fromItem(ItemStack stack) {
        // Any item that is not crop sticks gives null, so callers must check the result.
        return stack.getItem() instanceof CropSticksItem sticks ? sticks.getVariant() : null;
    }
}

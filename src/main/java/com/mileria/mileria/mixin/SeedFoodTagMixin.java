/*
 * Hooks SeedFoodCompat into ItemStack.is(TagKey): where the plain answer is false, a seed stack
 * matches an animal food or tempt tag through its plant's linked items.
 */
package com.mileria.mileria.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mileria.mileria.common.handler.SeedFoodCompat;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin (ItemStack.class)
public abstract class SeedFoodTagMixin {

    @ModifyReturnValue (method = "is(Lnet/minecraft/tags/TagKey;)Z", at = @At ("RETURN"))
    private boolean mileria$matchSeedFoodTags(boolean original, TagKey<Item> tag) {
        return original || SeedFoodCompat.matchesFoodTag((ItemStack) (Object) this, tag);
    }
}

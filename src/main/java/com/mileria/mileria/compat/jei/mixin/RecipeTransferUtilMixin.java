/*
 * Hooks the return of JEI's calculateUids, which produces the set of ingredient UIDs a recipe slot
 * accepts for transfer. If that set already holds the UID of the generic seed item, the hook adds
 * the recipe-context UID of the seed stack of every registered plant. Slots that never accept the
 * generic seed are left unchanged.
 */
package com.mileria.mileria.compat.jei.mixin;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.registry.ModItems;

import java.util.Set;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends JEI's recipe-transfer UID set: a slot that accepts the generic seed item also accepts
 * the seed of every registered MileRia plant.
 */
@Mixin(targets = "mezz/jei/common/transfer/RecipeTransferUtil", remap = false)
public abstract class RecipeTransferUtilMixin {

    /**
     * Edits the returned set in place, so that set must be mutable; the hook does not replace the
     * return value.
     */
    @Inject(method = "calculateUids", at = @At("RETURN"), remap = false)
    private static void mileria$acceptAnyPlantSeed(IRecipeSlotView slotView,
            IStackHelper stackHelper, CallbackInfoReturnable<Set<Object>> cir) {
        // Nothing to expand for an empty UID set.
        Set<Object> uids = cir.getReturnValue();
        if (uids.isEmpty()) {
            return;
        }
        // The generic seed's UID is built with UidContext.Recipe, the same context used for the
        // added entries, so the lookup compares like with like.
        Object defaultUid = stackHelper.getUidForStack(new ItemStack(ModItems.SEED.get()), UidContext.Recipe);
        if (!uids.contains(defaultUid)) {
            return;
        }
        // The slot accepts the generic seed; add per-plant UIDs so any real plant seed matches too.
        AgriApi.getPlantRegistry().ifPresent(reg -> reg.forEach(plant -> {
            ItemStack seedStack = AgriSeedItem.toStack(plant);
            uids.add(stackHelper.getUidForStack(seedStack, UidContext.Recipe));
        }));
    }
}

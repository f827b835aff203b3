/*
 * Intercepts every ItemStack.useOn and tries three StarfieldCompat handlers in a fixed order:
 * sticks, then trowel, then seed use.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemStack.class)
public abstract class SeedUseMixin {

    @WrapMethod(method = "useOn(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;")
    private InteractionResult mileria$nativeSeed(UseOnContext context, Operation<InteractionResult> original) {
        // The first handler to return a non-empty result wins, and the original useOn is skipped.
        // A context that sticks accepts therefore never reaches trowel.
        Optional<InteractionResult> sticks = StarfieldCompat.sticks(context);
        if (sticks.isPresent()) {
            return sticks.get();
        }
        Optional<InteractionResult> transfer = StarfieldCompat.trowel(context);
        if (transfer.isPresent()) {
            return transfer.get();
        }
        // Only useSeed receives the original call, deferred as a supplier, so it may run the
        // ordinary useOn or return its own result instead.
        return StarfieldCompat.useSeed(context, () -> original.call(context));
    }
}

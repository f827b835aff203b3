/*
 * Wraps the external timed-production block entity's preparation step so StarfieldCompat can
 * replace its result, using the block entity and input stack.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com/stardew/craft/blockentity/TimedProductionBlockEntity", remap = false)
public abstract class NativeProductionMixin {

    /**
     * The original runs first with unchanged arguments. Its Optional, empty or not, goes to
     * StarfieldCompat.production along with this block entity and the input, and that call's
     * return becomes the method's result.
     */
    @WrapMethod(method = "prepareProduction(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;ILnet/minecraft/world/entity/player/Player;Z)Ljava/util/Optional;")
    private Optional<?> mileria$heredity(ItemStack input, ItemStack output, int minutes, Player player, boolean automation, Operation<Optional<?>> original) {
        return StarfieldCompat.production(this, input, original.call(input, output, minutes, player, automation));
    }
}

/*
 * Routes the external wild-seed crop's change into forage through StarfieldCompat.transformed,
 * which receives the original transformation as a callback.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com/stardew/craft/block/crop/WildSeedCropBlock", remap = false)
public abstract class NativeWildFormMixin {

    /**
     * The original is deferred in a lambda, so StarfieldCompat decides whether and when it runs
     * and can act around it. If the callback is never invoked, no transformation happens.
     */
    @WrapMethod(method = "transformToForage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V")
    private void mileria$form(ServerLevel level, BlockPos pos, Operation<Void> original) {
        StarfieldCompat.transformed(level, pos, () -> original.call(level, pos));
    }
}

/*
 * After the external crop growth manager restores a crop's saved growth state, StarfieldCompat is
 * told the level, position and restored state object.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/stardew/craft/manager/CropGrowthManager", remap = false)
public abstract class NativeGrowthRestoreMixin {

    /**
     * At RETURN fires only once the original body finishes normally, so StarfieldCompat sees the
     * state already applied; a thrown exception skips the hook.
     */
    @Inject(method = "restoreGrowthState(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;)V", at = @At("RETURN"))
    private void mileria$restored(ServerLevel level, BlockPos pos, @Coerce Object growth, CallbackInfo ci) {
        StarfieldCompat.restored(level, pos, growth);
    }
}

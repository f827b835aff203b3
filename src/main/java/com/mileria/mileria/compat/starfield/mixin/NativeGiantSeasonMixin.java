/*
 * Filters the giant-crop root positions before the external giant-crop growth pass runs. The first
 * collection argument is replaced with whatever StarfieldCompat.giantSeasonEligible keeps for the
 * level, day and offline flag.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "com/stardew/craft/api/v1/internal/giant/GiantCropGrowth", remap = false)
public abstract class NativeGiantSeasonMixin {

    /**
     * With argsOnly, ordinal 0 selects the first Collection<BlockPos> parameter, so the trailing
     * triggers collection is untouched. Running at HEAD means every later read of that parameter
     * in the method body sees the filtered collection.
     */
    @ModifyVariable(method = "process(Lnet/minecraft/server/level/ServerLevel;Ljava/util/Collection;Ljava/util/Set;IZLjava/util/Collection;)Lcom/stardew/craft/api/v1/internal/giant/GiantCropGrowth$Statistics;", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static Collection<BlockPos> mileria$seasonRoots(Collection<BlockPos> roots, ServerLevel level, Collection<BlockPos> positions, Set<BlockPos> watered, int day, boolean offline, Collection<BlockPos> triggers) {
        return StarfieldCompat.giantSeasonEligible(level, roots, day, offline);
    }
}

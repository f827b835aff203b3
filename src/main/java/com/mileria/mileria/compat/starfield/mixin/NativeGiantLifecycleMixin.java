/*
 * Brackets each run of the static GiantCropGrowth.process with StarfieldCompat.giantBegin at entry
 * and giantEnd at return. Inside that run, the handler's planned crop list passes through
 * giantPlan with its context and input crops. giantCommit is called before each updateNeighborsAt
 * that process makes. The begin, plan, commit and end calls therefore happen in that order within
 * one run.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com/stardew/craft/api/v1/internal/giant/GiantCropGrowth", remap = false)
public abstract class NativeGiantLifecycleMixin {
	/**
	 * Shared descriptor for all four injections, so it must match the target's signature exactly.
	 */
	private static final String PROCESS = "process(Lnet/minecraft/server/level/ServerLevel;Ljava/util/Collection;Ljava/util/Set;IZLjava/util/Collection;)Lcom/stardew/craft/api/v1/internal/giant/GiantCropGrowth$Statistics;";

	@Inject(method = PROCESS, at = @At("HEAD"))
	private static void mileria$begin(ServerLevel level, Collection<BlockPos> roots, Set<BlockPos> watered, int day, boolean offline, Collection<BlockPos> triggers, CallbackInfoReturnable<Object> ci) {
		StarfieldCompat.giantBegin();
	}

	/**
	 * A RETURN injection fires only at normal returns, so an exception thrown inside process skips
	 * giantEnd.
	 */
	@Inject(method = PROCESS, at = @At("RETURN"))
	private static void mileria$end(ServerLevel level, Collection<BlockPos> roots, Set<BlockPos> watered, int day, boolean offline, Collection<BlockPos> triggers, CallbackInfoReturnable<Object> ci) {
		StarfieldCompat.giantEnd();
	}

	@WrapOperation(method = PROCESS, at = @At(value = "INVOKE", target = "Lcom/stardew/craft/api/v1/agriculture/StardewGiantCrops$Handler;plan(Lcom/stardew/craft/api/v1/agriculture/StardewGiantCrops$Context;Ljava/util/List;)Ljava/util/List;"))
	private static List<?> mileria$snapshot(@Coerce Object handler, @Coerce Object context, List<?> crops, Operation<List<?>> original) {
		// giantPlan receives the context, the input crops and the original plan, and the list it
		// returns replaces that plan.
		return StarfieldCompat.giantPlan(context, crops, original.call(handler, context, crops));
	}

	@WrapOperation(method = PROCESS, at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;updateNeighborsAt(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;)V"))
	private static void mileria$returnSticks(ServerLevel level, BlockPos pos, Block block, Operation<Void> original) {
		// giantCommit runs before the original neighbor update, once for each such call, so its
		// changes are in place before neighbors react.
		StarfieldCompat.giantCommit(level);
		original.call(level, pos, block);
	}
}

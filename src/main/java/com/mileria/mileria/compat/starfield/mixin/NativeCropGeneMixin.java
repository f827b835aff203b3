/*
 * Wraps a crop block class, applied only if that class is present, so each position's gene effects
 * shape growth, maturity, harvest and regrowth. growCropOneDayInternal is skipped as a whole while
 * StarfieldCompat.seasonPaused holds, and its soil advance call runs through
 * StarfieldCompat.soilAdvance. Each wrapped call to the phase-schedule method passes its result
 * through StarfieldGeneEffects.phases. These calls are in maturity checks, daily growth, visual
 * staging and both harvest paths, so all of them see the same adjusted schedule. getRegrowDays in
 * both harvest paths goes through StarfieldGeneEffects.regrow.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.mileria.mileria.compat.starfield.StarfieldGeneEffects;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = "com/stardew/craft/block/crop/StardewCropBlock", remap = false)
public abstract class NativeCropGeneMixin {
	/**
	 * Descriptor of the phase-schedule method, shared by five wrappers, so it must match the
	 * target's signature exactly.
	 */
	private static final String SCHEDULE = "Lcom/stardew/craft/block/crop/StardewCropBlock;applySpeedGroToPhaseDays([IF)[I";
	/**
	 * Descriptor of the regrow-day getter, used by both harvest-path wrappers.
	 */
	private static final String REGROW = "Lcom/stardew/craft/block/crop/StardewCropBlock;getRegrowDays()I";

	/**
	 * A paused day skips the whole method, including the soil advance and schedule wrappers below.
	 */
	@WrapMethod(method = "growCropOneDayInternal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ZLcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;)V")
	private void mileria$seasonPause(ServerLevel level, BlockPos pos, BlockState state, boolean wet, CropGrowthManager.CropGrowthState growth, Operation<Void> original) {
		if (!StarfieldCompat.seasonPaused(level, pos, state)) {
			original.call(level, pos, state, wet, growth);
		}
	}

	@WrapOperation(method = "growCropOneDayInternal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ZLcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;)V", at = @At(value = "INVOKE", target = "Lcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;advanceOnSoil(Z)Z"))
	private boolean mileria$strength(@Coerce Object growth, boolean infertile, Operation<Boolean> original, ServerLevel level, BlockPos pos, BlockState state, boolean wet, @Coerce Object passedGrowth) {
		// soilAdvance gets a supplier for the original advance, so it decides whether and when
		// that advance runs.
		return StarfieldCompat.soilAdvance(level, pos, infertile, () -> original.call(growth, infertile));
	}

	@WrapOperation(method = "isMature(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z", at = @At(value = "INVOKE", target = SCHEDULE))
	private int[] mileria$maturity(int[] days, float boost, Operation<int[]> original, ServerLevel level, BlockPos pos, BlockState state) {
		// The original runs first with the speed boost, so gene effects are applied on top of the
		// boosted schedule.
		return StarfieldGeneEffects.phases(level, pos, original.call(days, boost));
	}

	@WrapOperation(method = "growCropOneDayInternal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ZLcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;)V", at = @At(value = "INVOKE", target = SCHEDULE))
	private int[] mileria$daily(int[] days, float boost, Operation<int[]> original, ServerLevel level, BlockPos pos, BlockState state, boolean wet, @Coerce Object growth) {
		// Daily growth must use the same adjusted schedule as isMature, or a crop could grow past
		// the stage that counts as mature.
		return StarfieldGeneEffects.phases(level, pos, original.call(days, boost));
	}

	@WrapOperation(method = "syncVisualStage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lcom/stardew/craft/manager/CropGrowthManager$CropGrowthState;)V", at = @At(value = "INVOKE", target = SCHEDULE))
	private int[] mileria$visual(int[] days, float boost, Operation<int[]> original, ServerLevel level, BlockPos pos, @Coerce Object growth) {
		// Keeps the displayed stage in line with the adjusted schedule.
		return StarfieldGeneEffects.phases(level, pos, original.call(days, boost));
	}

	@WrapOperation(method = "harvest(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/entity/player/Player;)V", at = @At(value = "INVOKE", target = SCHEDULE))
	private int[] mileria$harvest(int[] days, float boost, Operation<int[]> original, ServerLevel level, BlockPos pos, BlockState state, Player player) {
		// The harvest path also has to see the adjusted schedule.
		return StarfieldGeneEffects.phases(level, pos, original.call(days, boost));
	}

	@WrapOperation(method = "tryHarvestByJunimo(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ILjava/util/function/Consumer;)Lnet/minecraft/world/item/ItemStack;", at = @At(value = "INVOKE", target = SCHEDULE))
	private int[] mileria$junimo(int[] days, float boost, Operation<int[]> original, ServerLevel level, BlockPos pos, BlockState state, int farming, Consumer<ItemStack> output) {
		// Harvest by tryHarvestByJunimo uses the same adjusted schedule as a player harvest.
		return StarfieldGeneEffects.phases(level, pos, original.call(days, boost));
	}

	@WrapOperation(method = "harvest(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/entity/player/Player;)V", at = @At(value = "INVOKE", target = REGROW))
	private int mileria$regrow(@Coerce Object crop, Operation<Integer> original, ServerLevel level, BlockPos pos, BlockState state, Player player) {
		// The original regrow days are passed to StarfieldGeneEffects.regrow, whose result
		// replaces them.
		return StarfieldGeneEffects.regrow(level, pos, original.call(crop));
	}

	@WrapOperation(method = "tryHarvestByJunimo(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ILjava/util/function/Consumer;)Lnet/minecraft/world/item/ItemStack;", at = @At(value = "INVOKE", target = REGROW))
	private int mileria$junimoRegrow(@Coerce Object crop, Operation<Integer> original, ServerLevel level, BlockPos pos, BlockState state, int farming, Consumer<ItemStack> output) {
		// Regrowth after tryHarvestByJunimo is adjusted the same way as after a player harvest.
		return StarfieldGeneEffects.regrow(level, pos, original.call(crop));
	}
}

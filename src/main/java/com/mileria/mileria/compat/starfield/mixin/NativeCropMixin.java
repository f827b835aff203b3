/*
 * The native crop block's own paths, as NativeForageMixin does for forage: placing a root opens its planting entry
 * (after the native tracking), removing one detaches it (before the native untracking), a player's harvest runs in a
 * harvest transaction whose produce is primary and whose experience comes after, and a machine's (junimo) harvest
 * goes through StarfieldCompat.automation. A rejected player harvest is rolled back and harvests nothing.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.mileria.mileria.compat.starfield.StarfieldHarvestTransaction;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/stardew/craft/block/crop/StardewCropBlock", remap = false)
public abstract class NativeCropMixin {
	/**
	 * A shared descriptor, so the method wrap and the experience wrap act on the same harvest
	 * method.
	 */
	private static final String HARVEST = "harvest(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/entity/player/Player;)V";

	/**
	 * Injected at RETURN, so StarfieldCompat sees the block after the target's own onPlace code
	 * has finished.
	 */
	@Inject(method = "onPlace(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)V", at = @At("RETURN"))
	private void mileria$placed(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved, CallbackInfo ci) {
		StarfieldCompat.placed(state, level, pos, old);
	}

	/**
	 * Injected at HEAD, so StarfieldCompat runs before any of the target's own removal code.
	 */
	@Inject(method = "onRemove(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Z)V", at = @At("HEAD"))
	private void mileria$removing(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved, CallbackInfo ci) {
		StarfieldCompat.removing(state, level, pos, next);
	}

	@WrapMethod(method = HARVEST)
	private void mileria$harvest(ServerLevel level, BlockPos pos, BlockState state, Player player, Operation<Void> original) {
		// The original harvest runs inside the supplier given to StarfieldCompat.harvest and is
		// nested in StarfieldHarvestTransaction.primary. An Aborted thrown anywhere inside is
		// caught here, so the caller sees a normal return.
		try {
			StarfieldCompat.harvest(level, pos, player, () -> StarfieldHarvestTransaction.primary(() -> original.call(level, pos, state, player)));
		} catch (StarfieldHarvestTransaction.Aborted failure) {
			// rolled back
		}
	}

	@WrapOperation(method = HARVEST, at = @At(value = "INVOKE", target = "Lcom/stardew/craft/player/PlayerStardewDataAPI;addExperience(Lnet/minecraft/server/level/ServerPlayer;Lcom/stardew/craft/player/SkillType;I)Z"))
	private boolean mileria$experience(ServerPlayer player, @Coerce Object skill, int amount, Operation<Boolean> original) {
		return StarfieldHarvestTransaction.awardExperience(() -> original.call(player, skill, amount));
	}

	@WrapMethod(method = "tryHarvestByJunimo(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;ILjava/util/function/Consumer;)Lnet/minecraft/world/item/ItemStack;")
	private ItemStack mileria$automation(ServerLevel level, BlockPos pos, BlockState state, int farming, Consumer<ItemStack> output, Operation<ItemStack> original) {
		// The original is called with a drop consumer that StarfieldCompat.automation supplies,
		// not with the caller's output. automation receives the caller's consumer along with the
		// position.
		return StarfieldCompat.automation(level, pos, output, drops -> original.call(level, pos, state, farming, drops));
	}
}

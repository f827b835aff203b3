/*
 * Hooks a forage block class, applied only if it is present, into the Starfield harvest flow.
 * Removal notifies StarfieldCompat before the block's normal removal logic. pickForage is refused
 * when the block has changed, and it runs inside StarfieldCompat.harvest when the position has a
 * planting. harvestForage and its experience award are routed through StarfieldHarvestTransaction.
 * useItemOn refuses flagged tools on inspected plants.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.mileria.mileria.compat.starfield.StarfieldHarvestTransaction;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = "com/stardew/craft/block/nature/ForageBlock", remap = false)
public abstract class NativeForageMixin extends Block {
	/**
	 * Exists only to satisfy Block's constructor, which extending Block requires so onRemove can
	 * be overridden.
	 */
	protected NativeForageMixin(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		// Called before super, so the compat layer sees the position before the block's own
		// removal logic runs.
		StarfieldCompat.forageRemoving(state, level, pos, next);
		super.onRemove(state, level, pos, next, moving);
	}

	@WrapMethod(method = "pickForage(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/InteractionResult;")
	private InteractionResult mileria$pickup(Level level, BlockPos pos, Player player, Operation<InteractionResult> original) {
		// On an active server, a pick at a position that no longer holds this block fails instead
		// of harvesting whatever replaced it.
		if (StarfieldCompat.isActive() && level instanceof ServerLevel && level.getBlockState(pos).getBlock() != this) {
			return InteractionResult.FAIL;
		}
		if (level instanceof ServerLevel server && !StarfieldCompat.planting(server, pos).isEmpty()) {
			// A one-element array holds the result because the lambda cannot assign a local. It
			// stays FAIL if harvest never runs the callback.
			var result = new InteractionResult[]{InteractionResult.FAIL};
			try {
				StarfieldCompat.harvest(server, pos, player, () -> result[0] = original.call(level, pos, player));
				return result[0];
			} catch (StarfieldHarvestTransaction.Aborted failure) {
				return InteractionResult.FAIL;
			}
		}
		return original.call(level, pos, player);
	}

	@WrapMethod(method = "harvestForage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/server/level/ServerPlayer;)V")
	private void mileria$primary(ServerLevel level, BlockPos pos, ServerPlayer player, Operation<Void> original) {
		// Marks the original harvest as the primary action of the current transaction.
		StarfieldHarvestTransaction.primary(() -> original.call(level, pos, player));
	}

	@WrapOperation(method = "harvestForage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/server/level/ServerPlayer;)V", at = @At(value = "INVOKE", target = "Lcom/stardew/craft/player/PlayerStardewDataAPI;addExperience(Lnet/minecraft/server/level/ServerPlayer;Lcom/stardew/craft/player/SkillType;I)Z"))
	private boolean mileria$experience(ServerPlayer player, @Coerce Object skill, int amount, Operation<Boolean> original) {
		// The experience award is handed to the transaction, which decides whether the original
		// call runs.
		return StarfieldHarvestTransaction.awardExperience(() -> original.call(player, skill, amount));
	}

	@WrapMethod(method = "useItemOn(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/ItemInteractionResult;")
	private ItemInteractionResult mileria$tool(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit, Operation<ItemInteractionResult> original) {
		// Flagged tools fail on an inspected plant before the block's own item handling runs.
		if (StarfieldCompat.inspect(level, pos).isPresent() && StarfieldCompat.rejectHarvestFallback(stack)) {
			return ItemInteractionResult.FAIL;
		}
		return original.call(stack, state, level, pos, player, hand, hit);
	}
}

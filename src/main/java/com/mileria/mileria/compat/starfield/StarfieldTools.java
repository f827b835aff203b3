/*
 * Decides how item use on a block resolves when the Starfield compatibility layer may claim it,
 * returning an empty Optional to let normal handling continue. use tries its cases in a fixed
 * order: crop sticks, seed analyzer insertion, trowel, then harvest tools flagged by
 * rejectHarvestFallback on a tracked plant. The client predicts results from cached plant data
 * found by clientEntry, while the server asks StarfieldCompat and checks reach before changing
 * anything. clientSticks is a client-side prediction for sticks and seeds that modifies nothing.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.compat.ExternalSeedSupport;
import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.block.entity.SeedAnalyzerBlockEntity;
import com.mileria.mileria.common.item.CropSticksItem;
import com.mileria.mileria.common.item.MagnifyingGlassItem;
import com.mileria.mileria.common.item.TrowelItem;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class StarfieldTools {
	private StarfieldTools() {
	}

	public static Optional<InteractionResult> use(UseOnContext context) {
		// Sticks are handled first, and any result they give is returned as is, so later branches
		// never see a sticks interaction.
		var sticks = StarfieldCompat.sticks(context);
		if (sticks.isPresent()) {
			return sticks;
		}
		var level = context.getLevel();
		var pos = context.getClickedPos();
		var stack = context.getItemInHand();
		// Client prediction for shift-using an accepted seed on an analyzer: FAIL if it already
		// holds a seed, else SUCCESS, matching the server branch below without inserting anything.
		if (level.isClientSide() && level.getBlockEntity(pos) instanceof SeedAnalyzerBlockEntity analyzer
				&& context.getPlayer() != null && context.getPlayer().isShiftKeyDown() && ExternalSeedSupport.accepts(stack, level)) {
			return Optional.of(analyzer.hasSeed() ? InteractionResult.FAIL : InteractionResult.SUCCESS);
		}
		// On the server, an analyzer is only claimed while the compat layer is active; out of
		// reach or not permitted gives FAIL, and any other in-reach use returns empty so the
		// analyzer's own handling runs.
		if (level.getBlockEntity(pos) instanceof SeedAnalyzerBlockEntity analyzer && StarfieldCompat.isActive() && context.getPlayer() instanceof ServerPlayer player) {
			if (StarfieldInspectionSync.withinReach(player, pos) && StarfieldCompat.mayUseTools(player, pos)) {
				if (ExternalSeedSupport.accepts(stack, level) && player.isShiftKeyDown()) {
					if (analyzer.hasSeed()) {
						return Optional.of(InteractionResult.FAIL);
					}
					// A one-count copy is offered, and a non-empty remainder means rejection, so
					// the stack shrinks only after a successful insert; a stack of 5 becomes 4.
					if (!analyzer.insertSeed(stack.copyWithCount(1)).isEmpty()) {
						return Optional.of(InteractionResult.FAIL);
					}
					stack.shrink(1);
					return Optional.of(InteractionResult.SUCCESS);
				}
				return Optional.empty();
			}
			return Optional.of(InteractionResult.FAIL);
		}
		// Trowel: the client predicts from transfer data under TRANSFER_KEY or a cached plant,
		// giving FAIL while enableStarfield is off; the server defers to StarfieldCompat.trowel.
		if (stack.getItem() instanceof TrowelItem) {
			if (level.isClientSide()) {
				var hasStarfieldData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains(StarfieldGenomes.TRANSFER_KEY);
				if (hasStarfieldData || clientEntry(context).isPresent()) {
					return Optional.of(CompatConfig.enableStarfield ? InteractionResult.SUCCESS : InteractionResult.FAIL);
				}
				return Optional.empty();
			}
			return StarfieldCompat.trowel(context);
		}
		if (!StarfieldCompat.rejectHarvestFallback(stack)) {
			return Optional.empty();
		}
		// The client checks its plant cache, and the server inspects the world.
		var nativePlant = level.isClientSide() ? clientEntry(context).isPresent() : StarfieldCompat.inspect(level, pos).isPresent();
		if (!nativePlant) {
			return Optional.empty();
		}
		// The reach check only applies on the server, since a client player is never a
		// ServerPlayer.
		if (context.getPlayer() instanceof ServerPlayer player && !StarfieldInspectionSync.withinReach(player, pos)) {
			return Optional.of(InteractionResult.FAIL);
		}
		if (stack.getItem() instanceof MagnifyingGlassItem) {
			return Optional.of(InteractionResult.SUCCESS);
		}
		// Any other flagged item is refused, with an action-bar message for the server player.
		if (context.getPlayer() instanceof ServerPlayer player) {
			player.displayClientMessage(Component.translatable("mileria.starfield.action_unavailable"), true);
		}
		return Optional.of(InteractionResult.FAIL);
	}

	/**
	 * Returns SUCCESS for sticks or an empty-hand shift-use on a cached plant, or for an accepted
	 * seed on a crop at the clicked block or the one above it, so clicking the soil under a crop
	 * counts.
	 */
	static Optional<InteractionResult> clientSticks(UseOnContext context) {
		var stack = context.getItemInHand();
		var material = stack.getItem() instanceof CropSticksItem;
		var remove = stack.isEmpty() && context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
		if ((material || remove) && clientEntry(context).isPresent()) {
			return Optional.of(InteractionResult.SUCCESS);
		}
		var pos = context.getClickedPos();
		BlockEntity crop = context.getLevel().getBlockEntity(pos);
		if (!(crop instanceof CropBlockEntity)) {
			crop = context.getLevel().getBlockEntity(pos.above());
		}
		if (crop instanceof CropBlockEntity && ExternalSeedSupport.accepts(stack, context.getLevel())) {
			return Optional.of(InteractionResult.SUCCESS);
		}
		return Optional.empty();
	}

	private static Optional<StarfieldPlantData.Entry> clientEntry(UseOnContext context) {
		var root = context.getClickedPos();
		var state = context.getLevel().getBlockState(root);
		// Two-block plants are tracked at their lower half.
		if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
			root = root.below();
		}
		// This effectively final copy is needed because root is reassigned above and the lambda
		// cannot capture it.
		var position = root;
		// The cached entry is kept only if the block now at the root has the registry key recorded
		// as its form, so a replaced block yields no entry.
		return StarfieldPlantClient.get(root).filter(entry -> BuiltInRegistries.BLOCK.getKey(context.getLevel().getBlockState(position).getBlock()).equals(entry.form()));
	}
}

/*
 * Harvests a native crop inside a harvest transaction so the whole harvest can be rolled back.
 * Forage is handed to its own handler, and blocks that are not catalogued roots simply run the
 * native completion. For a catalogued root it captures the crop and the player's saved data, then
 * runs the native harvest with produce stamped from the crop's genome. It then checks that the
 * crop really left its mature state; rollback restores both the crop and the player data.
 */
package com.mileria.mileria.compat.starfield;

import com.stardew.craft.api.v1.agriculture.StardewCropRuntime;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.player.PlayerDataManager;
import com.stardew.craft.player.PlayerStardewData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class NativeStarfieldHarvest {
    static void harvest(final ServerLevel level, final BlockPos pos,
                        final Player player, final Runnable complete) {
        if (NativeStarfieldSpecials.forageEntry(level, pos).isPresent()) {
            NativeStarfieldSpecials.harvestForage(level, pos, player, complete);
            return;
        }
        final var root = NativeStarfieldLifecycle.rootAt(level, pos);
        final var rootState = level.getBlockState(root);
        // A non-root block, or one missing from the catalog, gets the plain native harvest with no
        // snapshot or transaction.
        if (!NativeStarfieldLifecycle.root(rootState)
                || StarfieldCompat.species(BuiltInRegistries.BLOCK.getKey(rootState.getBlock())).isEmpty()) {
            complete.run();
            return;
        }
        if (!StarfieldPlantData.get(level).writable(GlobalPos.of(level.dimension(), root))) {
            // Thrown as Aborted, like a failed capture below, so the caller treats these plants as
            // a rolled-back harvest rather than as a crash.
            throw new StarfieldHarvestTransaction.Aborted(
                    new IllegalStateException("Unsupported Starfield plant data"));
        }
        final NativeStarfieldTransfer.Snapshot crop;
        try {
            crop = NativeStarfieldTransfer.capture(level, root);
        } catch (final RuntimeException exception) {
            throw new StarfieldHarvestTransaction.Aborted(exception);
        }
        final var manager = PlayerDataManager.get();
        final var serverPlayer = player instanceof ServerPlayer ? (ServerPlayer) player : null;
        // Player data is captured only for a server player with a live manager; previousPlayer
        // stays null when none existed, and in that case rollback removes any data the harvest
        // created.
        final var playerData = serverPlayer == null || manager == null ? null : manager.getData(player.getUUID());
        final var previousPlayer = playerData == null ? null : playerData.toNBT(level.registryAccess());
        final var protectedBlock = StardewCropBlock.isPlayerPlacedDecorative(level, root, level.getBlockState(root));
        // Harvests of player-placed decorative crops give no gene experience.
        final var experience = protectedBlock ? 0.0 : StarfieldGeneEffects.gain(level, root);
        StarfieldHarvestTransaction.run(level, experience,
                item -> StarfieldGenomes.writeProduce(item, crop.entry()), () -> {
                    complete.run();
                    final var runtime = StardewCropRuntime.inspect(level, root);
                    // Fails the harvest if the runtime still reports the crop mature, or if a
                    // two-block crop lost its lower block while keeping its upper one.
                    final var partTransition = crop.upper() != null
                            && level.getBlockState(root).getBlock() != crop.lower().getBlock()
                            && level.getBlockState(root.above()).getBlock() == crop.upper().getBlock();
                    if ((runtime != null && runtime.mature()) || partTransition) {
                        throw new IllegalStateException("Native harvest did not complete crop transition");
                    }
                    NativeStarfieldSticks.afterHarvest(level, root, crop.entry());
                }, () -> {
                    if (!NativeStarfieldTransfer.restore(level, root, crop)) {
                        throw new IllegalStateException("Cannot restore rejected native harvest at " + root);
                    }
                }, () -> {
                    if (manager != null && serverPlayer != null) {
                        if (previousPlayer == null) {
                            manager.removePlayerData(player.getUUID());
                        } else {
                            manager.savePlayerData(player.getUUID(),
                                    PlayerStardewData.fromNBT(previousPlayer, player.getUUID(),
                                            level.registryAccess()));
                        }
                    }
                });
        // Marked consumed only after run returns normally, so an aborted harvest keeps its
        // planting.
        NativeStarfieldLifecycle.consumed(crop.entry().plantingId());
    }
}

/*
 * Lets a giant-crop formation drop the crop sticks of the plants it absorbs, and undoes the
 * formation if that drop is aborted. Each thread keeps a stack of frames: begin pushes one, plan
 * may leave a pending snapshot in the top frame, commit consumes that snapshot, and end pops the
 * frame. The snapshot holds the footprint's block states together with the growth states and plant
 * entries of the eligible roots. commit drops the sticks inside a harvest transaction whose
 * rollback writes all three back.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.common.block.CropStickVariant;
import com.stardew.craft.api.v1.agriculture.StardewCropState;
import com.stardew.craft.api.v1.agriculture.StardewGiantCrops;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class NativeStarfieldGiants {
    /**
     * A per-thread stack gives nested begin/end pairs their own frames; reset and an end that
     * empties the stack remove the thread-local entirely.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    private static final class Frame {
        Snapshot pending;
        /**
         * Set only while commit's transaction runs, so that a giant formation started from inside
         * that transaction is refused by begin.
         */
        boolean publishing;
    }

    private record Snapshot(ServerLevel level, BlockPos anchor,
                            Map<BlockPos, BlockState> blocks,
                            Map<BlockPos, CropGrowthManager.CropGrowthState> growth,
                            Map<BlockPos, StarfieldPlantData.Entry> entries) {
    }

    static void begin() {
        final var frames = FRAMES.get();
        if (!frames.isEmpty() && frames.peek().publishing) {
            throw new IllegalStateException("Reentrant giant formation during stick publication");
        }
        frames.push(new Frame());
    }

    static void end() {
        final var frames = FRAMES.get();
        if (!frames.isEmpty()) {
            frames.pop();
        }
        // An end with no matching begin finds an empty stack and only clears the thread-local.
        if (frames.isEmpty()) {
            FRAMES.remove();
        }
    }

    static void reset() {
        FRAMES.remove();
    }

    /**
     * Leaves rootsValue unchanged, except that it returns an empty list when any eligible plant's
     * data is not writable. Outside a frame it does nothing.
     */
    static List<?> plan(final Object contextValue, final List<?> eligible,
                        final List<?> rootsValue) {
        final var frames = FRAMES.get();
        if (frames.isEmpty()) {
            return rootsValue;
        }
        final var frame = frames.peek();
        // Any earlier pending snapshot is dropped first, so a later commit can never publish a
        // snapshot from an earlier plan.
        frame.pending = null;
        if (rootsValue == null || rootsValue.isEmpty()) {
            return rootsValue;
        }
        final var context = (StardewGiantCrops.Context) contextValue;
        final var level = context.level();
        final var plantData = StarfieldPlantData.get(level);
        final var entries = new LinkedHashMap<BlockPos, StarfieldPlantData.Entry>();
        final var growth = new LinkedHashMap<BlockPos, CropGrowthManager.CropGrowthState>();
        for (final var value : eligible) {
            final var root = ((StardewCropState) value).root();
            final var global = GlobalPos.of(level.dimension(), root);
            // A single unwritable plant cancels the whole formation.
            if (!plantData.writable(global)) {
                return List.of();
            }
            plantData.get(global).ifPresent(entry -> entries.put(root, entry));
            final var state = CropGrowthManager.get(level).getState(level, root);
            if (state != null) {
                growth.put(root, state);
            }
        }
        // When no entry carries sticks there is nothing to drop, so the formation goes ahead
        // without a snapshot.
        if (entries.values().stream().noneMatch(entry -> !entry.sticks().isEmpty())) {
            return rootsValue;
        }
        final var definition = context.definition();
        final var blocks = new LinkedHashMap<BlockPos, BlockState>();
        // betweenClosed includes both ends, hence the -1 offsets; for example a 3×3×3 definition
        // covers 27 positions. immutable() is needed because the iterator reuses one mutable
        // position.
        for (final var position : BlockPos.betweenClosed(context.anchor(),
                context.anchor().offset(definition.width() - 1,
                        definition.height() - 1, definition.depth() - 1))) {
            final var immutable = position.immutable();
            blocks.put(immutable, level.getBlockState(immutable));
        }
        frame.pending = new Snapshot(level, context.anchor(), blocks, growth, entries);
        return rootsValue;
    }

    static void commit(final ServerLevel level) {
        final var frames = FRAMES.get();
        if (frames.isEmpty()) {
            return;
        }
        final var frame = frames.peek();
        final var saved = frame.pending;
        frame.pending = null;
        // A snapshot taken in a different level is discarded unused.
        if (saved == null || saved.level() != level) {
            return;
        }
        frame.publishing = true;
        try {
            StarfieldHarvestTransaction.run(level, () -> {
                        // With block drops disabled no sticks appear, but the plants are still
                        // marked consumed after the transaction.
                        if (!level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
                            return;
                        }
                        final var counts = new LinkedHashMap<CropStickVariant, Integer>();
                        // Counts entries per stick variant, with the stored variant name
                        // upper-cased to match the enum constant.
                        saved.entries().values().stream().filter(entry -> !entry.sticks().isEmpty())
                                .forEach(entry -> counts.merge(CropStickVariant
                                                .valueOf(entry.sticks().toUpperCase(Locale.ROOT)),
                                        1, Integer::sum));
                        // Items spawn 1.5 above the highest footprint block; for example an anchor
                        // at y 64 with a 3-tall footprint gives a top of 66 and a drop at y 67.5.
                        final var dropY = saved.blocks().keySet().stream()
                                .mapToInt(Vec3i::getY).max().orElse(saved.anchor().getY()) + 1.5;
                        counts.forEach((variant, count) -> {
                            final var template = CropStickVariant.toItem(variant);
                            // Splits each count into stacks no larger than the item allows, so 70
                            // sticks with a limit of 64 become stacks of 64 and 6.
                            for (var remaining = count; remaining > 0;) {
                                final var amount = Math.min(remaining, template.getMaxStackSize());
                                final var item = new ItemEntity(level,
                                        saved.anchor().getX() + 1.5, dropY,
                                        saved.anchor().getZ() + 1.5,
                                        template.copyWithCount(amount), 0.0, 0.2, 0.0);
                                item.setDefaultPickUpDelay();
                                level.addFreshEntity(item);
                                remaining -= amount;
                            }
                        });
                    }, () -> restore(saved), () -> {
                    }
            );
            // Reached only when the transaction did not abort, so consumed plantings are marked
            // only for a formation that stands.
            saved.entries().values().forEach(entry ->
                    NativeStarfieldLifecycle.consumed(entry.plantingId()));
        } catch (final StarfieldHarvestTransaction.Aborted rolledBack) {
            // the blocks are back as they were; the night goes on
        } finally {
            frame.publishing = false;
        }
    }

    private static void restore(final Snapshot saved) {
        final var level = saved.level();
        saved.blocks().forEach((position, state) -> {
            // Only positions whose state changed are rewritten, with client and shape flags; a
            // rejected setBlock throws so the rollback fails loudly instead of leaving a partial
            // world.
            if (level.getBlockState(position) != state
                    && !level.setBlock(position, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                throw new IllegalStateException("Giant rollback rejected at " + position);
            }
        });
        saved.growth().forEach((root, state) ->
                CropGrowthManager.get(level).restoreGrowthState(level, root, state));
        saved.entries().forEach((root, entry) ->
                StarfieldPlantData.get(level).put(level, root, entry));
    }
}

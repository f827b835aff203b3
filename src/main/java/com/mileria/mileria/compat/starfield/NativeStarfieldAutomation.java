/*
 * Connects MileRia's external harvest hooks to native stardewcraft crops. inspect sorts a
 * position into unhandled, unsupported, not ready or ready. harvest relies on that sorting before
 * it asks the native runtime to harvest. collect wraps a native harvest routine, passed in as
 * original, in a transaction. The transaction stages the drops, checks that the crop really left
 * its mature state, writes genome data and a yield modifier onto primary produce, and restores a
 * captured snapshot of the crop if the harvest is rejected. Drops reach the caller's consumer only
 * after the transaction completes, so an aborted harvest emits nothing.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.api.compat.NativeCropGeneRules;
import com.stardew.craft.api.v1.agriculture.StardewCropRuntime;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.crop.WildSeedCropBlock;
import com.stardew.craft.block.nature.ForageBlock;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NativeStarfieldAutomation implements ExternalHarvestSupport.Provider {
    @Override
    public ExternalHarvestSupport.Availability inspect(Level level, BlockPos position) {
        if (!StarfieldCompat.isActive()) {
            return ExternalHarvestSupport.Availability.UNHANDLED;
        }
        var state = level.getBlockState(position);
        var block = state.getBlock();
        // && binds tighter than ||, so the test reads: any forage block, or any stardewcraft block
        // whose registry path starts with giant_.
        if (block instanceof ForageBlock || BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("stardewcraft") && BuiltInRegistries.BLOCK.getKey(block).getPath().startsWith("giant_")) {
            return ExternalHarvestSupport.Availability.UNSUPPORTED;
        }
        var plant = StarfieldCompat.inspect(level, position);
        if (plant.isEmpty()) {
            // A native crop block with no recognised plant is still claimed, as UNSUPPORTED rather
            // than UNHANDLED.
            return block instanceof StardewCropBlock ? ExternalHarvestSupport.Availability.UNSUPPORTED : ExternalHarvestSupport.Availability.UNHANDLED;
        }
        // These checks use the plant's root rather than position. They refuse non-server levels,
        // wild-seed crops, roots whose plant data is not writable, and crops placed by players as
        // decoration.
        if (!(level instanceof ServerLevel serverLevel) || block instanceof WildSeedCropBlock || !StarfieldPlantData.get(serverLevel).writable(GlobalPos.of(level.dimension(), plant.get().root())) || StardewCropBlock.isPlayerPlacedDecorative(serverLevel, plant.get().root(), level.getBlockState(plant.get().root()))) {
            return ExternalHarvestSupport.Availability.UNSUPPORTED;
        }
        return plant.get().mature() ? ExternalHarvestSupport.Availability.READY : ExternalHarvestSupport.Availability.NOT_READY;
    }

    @Override
    public ExternalHarvestSupport.Result harvest(Level level, BlockPos position, Consumer<ItemStack> output) {
        // The ServerLevel cast below is safe to reach because inspect returns READY only after
        // confirming a ServerLevel.
        var availability = inspect(level, position);
        if (availability == ExternalHarvestSupport.Availability.UNHANDLED) {
            return ExternalHarvestSupport.Result.UNHANDLED;
        }
        if (availability != ExternalHarvestSupport.Availability.READY) {
            return ExternalHarvestSupport.Result.REJECTED;
        }
        return StardewCropRuntime.harvestForAutomation((ServerLevel) level, position, 0, output).harvested() ? ExternalHarvestSupport.Result.HARVESTED : ExternalHarvestSupport.Result.REJECTED;
    }

    /**
     * original runs the native harvest with a given drop consumer and returns a non-empty stack
     * when it harvested something. A position with no recognised plant goes straight to original
     * with the caller's real output.
     */
    static ItemStack collect(ServerLevel level, BlockPos position, Consumer<ItemStack> output, Function<Consumer<ItemStack>, ItemStack> original) {
        var plant = StarfieldCompat.inspect(level, position);
        if (plant.isEmpty()) {
            return original.apply(output);
        }
        var root = plant.get().root();
        // Immature crops, seasonal-forage species and roots that are not writable give EMPTY
        // without original ever being called.
        if (!plant.get().mature() || plant.get().species().seasonalForage() || !StarfieldPlantData.get(level).writable(GlobalPos.of(level.dimension(), root))) {
            return ItemStack.EMPTY;
        }

        NativeStarfieldTransfer.Snapshot crop;
        try {
            // The crop is captured before anything changes, so that the restore step can put it
            // back. If the capture fails, nothing is harvested.
            crop = NativeStarfieldTransfer.capture(level, root);
        } catch (RuntimeException exception) {
            MileRia.LOGGER.warn("Starfield automation rejected before harvest: {}", exception.getMessage());
            return ItemStack.EMPTY;
        }

        var staged = new ArrayList<ItemStack>();
        // A one-element array lets the transaction lambda set the result that the method returns
        // afterwards.
        var result = new ItemStack[]{ItemStack.EMPTY};
        // The yield modifier is read from the crop as it stands, before the harvest changes the
        // root.
        var yieldModifier = StarfieldGeneEffects.gain(level, root);
        try {
            StarfieldHarvestTransaction.run(level, () -> {
                // Drops are copied into staged instead of going to output, so nothing leaves this
                // method if the transaction aborts.
                result[0] = original.apply(produced -> {
                    if (!produced.isEmpty()) {
                        staged.add(produced.copy());
                    }
                });
                // An empty result means the native harvest declined, so any partial drops are
                // thrown away.
                if (result[0].isEmpty()) {
                    staged.clear();
                    return;
                }
                var after = StardewCropRuntime.inspect(level, root);
                // The harvest counts as incomplete if the crop is still mature afterwards. It also
                // counts as incomplete if, for a two-part crop, the lower block changed while the
                // upper block still matches the captured one. Either case throws inside the
                // transaction.
                var moved = after != null && after.mature() || crop.upper() != null && level.getBlockState(root).getBlock() != crop.lower().getBlock() && level.getBlockState(root.above()).getBlock() == crop.upper().getBlock();
                if (moved) {
                    throw new IllegalStateException("Native automation did not complete crop transition");
                }
                NativeStarfieldSticks.afterHarvest(level, root, crop.entry());
                var transformed = new ArrayList<ItemStack>();
                for (var stack : staged) {
                    // A drop is primary when its item id equals the species' produce id. Only
                    // primary drops get the genome written and their count scaled by the yield
                    // modifier; by-products keep their count.
                    var primary = plant.get().species().produce().filter(BuiltInRegistries.ITEM.getKey(stack.getItem())::equals).isPresent();
                    if (primary) {
                        StarfieldGenomes.writeProduce(stack, crop.entry());
                    }
                    var count = primary ? NativeCropGeneRules.yield(stack.getCount(), yieldModifier) : stack.getCount();
                    // The scaled count can go past a stack limit, so it is split. For example, a
                    // count of 70 with a maximum of 64 becomes 64 and 6.
                    while (count > 0) {
                        var split = Math.min(count, stack.getMaxStackSize());
                        transformed.add(stack.copyWithCount(split));
                        count -= split;
                    }
                }
                staged.clear();
                staged.addAll(transformed);
            }, () -> {
                // The rollback step writes the captured crop back and throws if the blocks cannot
                // be restored.
                if (!NativeStarfieldTransfer.restore(level, root, crop)) {
                    throw new IllegalStateException("Cannot restore rejected native automation harvest");
                }
            }, () -> {
            });
        } catch (StarfieldHarvestTransaction.Aborted ignored) {
            // An aborted transaction returns EMPTY. staged has not yet been forwarded to output,
            // so nothing was emitted.
            return ItemStack.EMPTY;
        }
        if (!result[0].isEmpty()) {
            // The planting is marked consumed only after a harvest that produced a result.
            NativeStarfieldLifecycle.consumed(crop.entry().plantingId());
        }
        for (var stack : staged) {
            output.accept(stack.copy());
        }
        // Every staged stack has already gone to output. The returned stack is a copy of the first
        // one, and is EMPTY if the harvest failed or produced no drops.
        return result[0].isEmpty() || staged.isEmpty() ? ItemStack.EMPTY : staged.getFirst().copy();
    }

}

/*
 * Takes over the start of StandardAreaHarvests.harvest so MileRia crops are harvested through
 * MileRia on the server. Positions claimed by ExternalHarvestSupport go to AgriApi.harvest, and
 * CropBlock positions are harvested from their block entity. Either result replaces the original,
 * and all other blocks fall through to it.
 */
package com.mileria.mileria.mixin.neoforge.cif;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.entity.CropBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import plus.dragons.createintegratedfarming.api.harvester.AreaHarvestContext;
import plus.dragons.createintegratedfarming.common.farming.harvest.StandardAreaHarvests;

@Mixin (StandardAreaHarvests.class)
public abstract class StandardAreaHarvestsMixin {

    // With cancellable = true, setReturnValue skips the original body, and a plain return lets it
    // run.
    @Inject (method = "harvest(Lplus/dragons/createintegratedfarming/api/harvester/AreaHarvestContext;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z", at = @At (value = "HEAD"), cancellable = true)
    private static void mileria$harvestMileRiaCrops(AreaHarvestContext context, BlockPos pos, BlockState state, CallbackInfoReturnable<Boolean> callback) {
        Level level = context.level();
        if (level.isClientSide()) {
            return;
        }

        ExternalHarvestSupport.Availability support = ExternalHarvestSupport.inspect(level, pos);
        // Any availability other than UNHANDLED returns AgriApi's result, even false, so the
        // standard harvest never touches such positions.
        if (support != ExternalHarvestSupport.Availability.UNHANDLED) {
            callback.setReturnValue(AgriApi.harvest(level, pos, context::collect));
            return;
        }

        if (!(state.getBlock() instanceof CropBlock)) {
            return;
        }

        boolean harvested = false;
        // Harvest is only attempted on a crop entity that has a plant, and drops go to
        // context::collect.
        if (level.getBlockEntity(pos) instanceof CropBlockEntity crop && crop.hasPlant() && crop.harvest(context::collect, null)) {
            // reset any weeds on the crop back to their initial stage after harvesting
            if (crop.hasWeeds()) {
                crop.setWeedGrowthStage(crop.getWeed().getInitialGrowthStage());
            }
            harvested = true;
        }

        // A CropBlock is always claimed, returning false when nothing was harvested.
        callback.setReturnValue(harvested);
    }
}

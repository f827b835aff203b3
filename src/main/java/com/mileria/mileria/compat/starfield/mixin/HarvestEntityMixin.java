/*
 * Wraps ServerLevel.addFreshEntity so every entity added to a server level goes through
 * StarfieldHarvestTransaction.addEntity.
 */
package com.mileria.mileria.compat.starfield.mixin;

import com.mileria.mileria.compat.starfield.StarfieldHarvestTransaction;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerLevel.class)
public abstract class HarvestEntityMixin {
	@WrapMethod(method = "addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z")
	private boolean mileria$stageHarvestItem(Entity entity, Operation<Boolean> original) {
		// addEntity receives a callback that performs the original add. The cast through Object is
		// needed because the mixin class does not extend ServerLevel.
		return StarfieldHarvestTransaction.addEntity((ServerLevel) (Object) this, entity, () -> original.call(entity));
	}
}

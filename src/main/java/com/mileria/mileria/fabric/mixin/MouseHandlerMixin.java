/*
 * Wraps the mouse handler's call to the inventory's method_7373 during scrolling; when
 * SeedBagSorterPayload.shouldCapture accepts the local player, the scroll becomes a sorter step
 * sent to the server instead.
 */
package com.mileria.mileria.fabric.mixin;

import com.mileria.mileria.common.network.SeedBagSorterPayload;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_312.class)
public class MouseHandlerMixin {

	@WrapWithCondition(method = "method_1598(JDD)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1661;method_7373(D)V"))
	private boolean mileria$scrollSeedBag(class_1661 inventory, double scroll) {
		if (!SeedBagSorterPayload.shouldCapture(class_310.method_1551().field_1724)) {
			// Returning true lets the inventory call run unchanged.
			return true;
		}

		int step = SeedBagSorterPayload.stepFromScroll(scroll);
		// A zero step sends nothing, yet false is still returned, so the inventory call stays
		// suppressed while capture is active.
		if (step != 0) {
			ClientPlayNetworking.send(new SeedBagSorterPayload(step));
		}
		return false;
	}
}

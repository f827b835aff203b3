// Stand-in for stardewcraft's StardewProductionPlan: what a machine will make and how long it takes.
package com.stardew.craft.api.v1.machine;

import net.minecraft.world.item.ItemStack;

public record StardewProductionPlan(ItemStack output, int minutes) {
}

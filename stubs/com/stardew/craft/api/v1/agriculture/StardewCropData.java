// Stand-in for stardewcraft's StardewCropData: what a crop is (its seasons, phase days, regrowth, experience,
// harvest method, produce and seed).
package com.stardew.craft.api.v1.agriculture;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StardewCropData(List<String> seasons, List<Integer> phaseDays, int regrowDays, int farmingExperience,
                              ResourceLocation harvestMethod, ResourceLocation produce, ResourceLocation seed) {
}

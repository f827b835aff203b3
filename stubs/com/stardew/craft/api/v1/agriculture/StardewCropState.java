// Stand-in for stardewcraft's StardewCropState: a crop as seen at one of its blocks.
package com.stardew.craft.api.v1.agriculture;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record StardewCropState(ResourceLocation typeId, BlockPos root, Part part, int visualStage, boolean mature) {
    public enum Part {
        ROOT, UPPER, EXTENSION
    }
}

package com.mileria.mileria.api.codecs;

import net.minecraft.resources.ResourceLocation;

/**
 * An item linked to a plant as its seed.
 */
public record AgriSeed(ResourceLocation item) {
}

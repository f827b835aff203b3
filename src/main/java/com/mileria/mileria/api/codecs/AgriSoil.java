package com.mileria.mileria.api.codecs;

import net.minecraft.resources.ResourceLocation;

/**
 * The soil a crop stands on: the block below it.
 */
public record AgriSoil(ResourceLocation block) {
}

package com.mileria.mileria.api.genetic;

import net.minecraft.resources.ResourceLocation;

/**
 * Two parent species that, bred together, may give the child species with the given chance.
 */
public record AgriMutation(ResourceLocation child, ResourceLocation first, ResourceLocation second, double chance) {
    public boolean hasParents(String one, String other) {
        return first.toString().equals(one) && second.toString().equals(other)
                || first.toString().equals(other) && second.toString().equals(one);
    }
}

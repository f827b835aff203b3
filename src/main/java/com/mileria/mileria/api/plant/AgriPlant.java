package com.mileria.mileria.api.plant;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.codecs.AgriSeed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A plant the mod grows on crop sticks; its id is its key in the plant registry.
 */
public class AgriPlant {
    private final List<AgriSeed> seeds;

    protected AgriPlant(Builder builder) {
        this.seeds = List.copyOf(builder.seeds);
    }

    public ResourceLocation getId() {
        return AgriApi.getPlantRegistry().orElseThrow().getKey(this);
    }

    public List<AgriSeed> getSeeds() {
        return seeds;
    }

    public static class Builder {
        private final List<AgriSeed> seeds = new ArrayList<>();

        public Builder seeds(AgriSeed... seeds) {
            this.seeds.addAll(List.of(seeds));
            return this;
        }

        public AgriPlant build() {
            return new AgriPlant(this);
        }
    }
}

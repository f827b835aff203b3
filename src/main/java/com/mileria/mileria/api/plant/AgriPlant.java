package com.mileria.mileria.api.plant;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.codecs.AgriSeed;
import com.mileria.mileria.api.crop.AgriGrowthStage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A plant the mod grows on crop sticks; its id is its key in the plant registry.
 */
public class AgriPlant {
    private final List<AgriSeed> seeds;
    private final int stages;
    private final int harvestStage;
    private final double growthChance;
    private final double growthBonus;
    private final double spreadChance;

    protected AgriPlant(Builder builder) {
        this.seeds = List.copyOf(builder.seeds);
        this.stages = builder.heights.length;
        this.harvestStage = Math.min(builder.harvestStage, stages - 1);
        this.growthChance = builder.growthChance;
        this.growthBonus = builder.growthBonus;
        this.spreadChance = builder.spreadChance;
    }

    public ResourceLocation getId() {
        return AgriApi.getPlantRegistry().orElseThrow().getKey(this);
    }

    public List<AgriSeed> getSeeds() {
        return seeds;
    }

    public AgriGrowthStage getInitialGrowthStage() {
        return new AgriGrowthStage(0, stages);
    }

    public AgriGrowthStage getGrowthStageAfterHarvest() {
        return new AgriGrowthStage(harvestStage, stages);
    }

    /** The chance of one growth tick to advance the plant, given its growth stat. */
    public double getGrowthChance(int growth) {
        return growthChance + growthBonus * growth;
    }

    /** The chance of the plant to be a parent in one breeding attempt of cross crop sticks beside it. */
    public double getSpreadChance() {
        return spreadChance;
    }

    public static class Builder {
        private final List<AgriSeed> seeds = new ArrayList<>();
        private int[] heights = {16};
        private int harvestStage;
        private double growthChance;
        private double growthBonus;
        private double spreadChance;

        public Builder seeds(AgriSeed... seeds) {
            this.seeds.addAll(List.of(seeds));
            return this;
        }

        /** One height (in pixels) per growth stage; the last stage is mature. */
        public Builder stages(int... heights) {
            if (heights.length == 0) {
                throw new IllegalArgumentException("A plant needs a growth stage");
            }
            this.heights = heights.clone();
            return this;
        }

        /** The stage a harvested plant goes back to. */
        public Builder harvest(int stage) {
            this.harvestStage = stage;
            return this;
        }

        public Builder chances(double growth, double growthBonus, double spread) {
            this.growthChance = growth;
            this.growthBonus = growthBonus;
            this.spreadChance = spread;
            return this;
        }

        public AgriPlant build() {
            return new AgriPlant(this);
        }
    }
}

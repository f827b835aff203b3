package com.mileria.mileria.api.plant;

import com.mileria.mileria.api.crop.AgriGrowthStage;

/**
 * Weeds that can overgrow a crop; its id is its key in the weed registry.
 */
public record AgriWeed(int stages) {
    public AgriGrowthStage getInitialGrowthStage() {
        return new AgriGrowthStage(0, stages);
    }
}

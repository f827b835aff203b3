package com.mileria.mileria.api.crop;

/**
 * A growth stage: its index among a plant's (or weed's) stages; the last one is mature.
 */
public record AgriGrowthStage(int index, int total) {
    public boolean isMature() {
        return index >= total - 1;
    }

    public AgriGrowthStage next() {
        return isMature() ? this : new AgriGrowthStage(index + 1, total);
    }
}

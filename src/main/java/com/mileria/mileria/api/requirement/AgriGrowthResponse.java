package com.mileria.mileria.api.requirement;

/**
 * Whether a crop's surroundings let its plant grow.
 */
public enum AgriGrowthResponse {
    FERTILE, INFERTILE
}

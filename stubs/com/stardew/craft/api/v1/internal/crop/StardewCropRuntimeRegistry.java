// Stand-in for stardewcraft's StardewCropRuntimeRegistry: the day context of the crop being processed.
package com.stardew.craft.api.v1.internal.crop;

import com.stardew.craft.api.v1.agriculture.StardewCropDailyContext;

public final class StardewCropRuntimeRegistry {
    private static final ThreadLocal<StardewCropDailyContext> ACTIVE_DAY = new ThreadLocal<>();

    private StardewCropRuntimeRegistry() {
    }

    public static StardewCropDailyContext activeDay() {
        return ACTIVE_DAY.get();
    }

    /** Runs one crop's day with its context active. */
    public static void runDay(StardewCropDailyContext context, Runnable day) {
        StardewCropDailyContext previous = ACTIVE_DAY.get();
        ACTIVE_DAY.set(context);
        try {
            day.run();
        } finally {
            if (previous == null) {
                ACTIVE_DAY.remove();
            } else {
                ACTIVE_DAY.set(previous);
            }
        }
    }
}

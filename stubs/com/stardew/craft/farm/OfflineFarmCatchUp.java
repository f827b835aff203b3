// Stand-in for stardewcraft's OfflineFarmCatchUp: the absolute day the farm has reached.
package com.stardew.craft.farm;

import com.stardew.craft.time.StardewTimeManager;

public final class OfflineFarmCatchUp {
    private OfflineFarmCatchUp() {
    }

    public static int computeAbsoluteDay() {
        return StardewTimeManager.get().getDay();
    }
}

// Stand-in for stardewcraft's StardewTimeManager: the farm's day counter; 28-day seasons from day 1.
package com.stardew.craft.time;

import com.stardew.craft.manager.CropGrowthManager;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class StardewTimeManager {
    public static final List<String> SEASONS = List.of("spring", "summer", "fall", "winter");
    private static final StardewTimeManager INSTANCE = new StardewTimeManager();

    private int day = 1;

    public static StardewTimeManager get() {
        return INSTANCE;
    }

    public int getDay() {
        return day;
    }

    /** 0 spring, 1 summer, 2 fall, 3 winter. */
    public int getCurrentSeason() {
        return Math.floorMod(Math.floorDiv(day - 1, 28), 4);
    }

    /** Ends the day: the next one starts after the night every level's crops live through. */
    public void advanceDay(MinecraftServer server) {
        day++;
        server.getAllLevels().forEach(level -> CropGrowthManager.get(level).processDay(level, day));
    }
}

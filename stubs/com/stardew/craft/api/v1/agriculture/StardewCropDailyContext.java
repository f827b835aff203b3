// Stand-in for stardewcraft's StardewCropDailyContext: the day a crop is living through (its soil, the season
// and the absolute day).
package com.stardew.craft.api.v1.agriculture;

public record StardewCropDailyContext(boolean wet, int season, boolean infertile, int absoluteDay, boolean offlineCatchUp) {
}

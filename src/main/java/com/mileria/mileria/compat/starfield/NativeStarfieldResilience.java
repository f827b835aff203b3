/*
 * Works out a season "grace" for native crops that carry resistance genes. A crop is held back
 * from its out-of-season handling when it is out of season now but was allowed in the season
 * before. In that case the result is the number of grace days still left from its gene resistance.
 * Reflection reaches the crop block's private season check and the registry's thread-local daily
 * context. `allowed` swaps that context for one call and then puts it back. `paused` and
 * `giantEligible` both go through `grace`, and `soil` lets gene strength recover an infertile-soil
 * skip.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.compat.NativeCropGeneRules;
import com.stardew.craft.api.v1.agriculture.StardewAgricultureDataApi;
import com.stardew.craft.api.v1.agriculture.StardewCropDailyContext;
import com.stardew.craft.api.v1.internal.crop.StardewCropRuntimeRegistry;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.core.ModDimensions;
import com.stardew.craft.farm.OfflineFarmCatchUp;
import com.stardew.craft.farming.SeasonLocationRules;
import com.stardew.craft.time.StardewTimeManager;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

final class NativeStarfieldResilience {
    /**
     * Index is the season number 0..3, used to turn a season number into the name listed in the
     * crop's agriculture data.
     */
    private static final List<String> SEASONS = List.of("spring", "summer", "fall", "winter");
    private static final Method SEASON;
    private static final ThreadLocal<StardewCropDailyContext> ACTIVE_DAY;

    static {
        // If any reflective member is missing, class initialisation fails at once, so later calls
        // never run against absent members.
        try {
            SEASON = StardewCropBlock.class.getDeclaredMethod("isInSeason", Level.class);
            SEASON.setAccessible(true);
            var active = StardewCropRuntimeRegistry.class.getDeclaredField("ACTIVE_DAY");
            active.setAccessible(true);
            ACTIVE_DAY = (ThreadLocal<StardewCropDailyContext>) active.get(null);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Verified native season accessor missing", failure);
        }
    }

    /**
     * During daily processing the day comes from the active context, so catch-up days use their
     * own day number; otherwise the absolute day is computed.
     */
    static int day() {
        var context = StardewCropRuntimeRegistry.activeDay();
        return context == null ? OfflineFarmCatchUp.computeAbsoluteDay() : context.absoluteDay();
    }

    /**
     * If `original` already returns true, the gene rule is never asked; it only gets a chance when
     * the soil is infertile.
     */
    static boolean soil(ServerLevel level, BlockPos root, boolean infertile, BooleanSupplier original) {
        return original.getAsBoolean() || infertile && NativeCropGeneRules.recoverSoilSkip(
                day(),
                StarfieldGeneEffects.strength(level, root));
    }

    static boolean paused(ServerLevel level, BlockPos root, BlockState state) {
        var context = StardewCropRuntimeRegistry.activeDay();
        // The offline flag can only be true when a context is active; with no context, the season
        // comes from the live time manager.
        var season = context == null ? StardewTimeManager.get().getCurrentSeason() : context.season();
        return grace(level, root, state, day(), season, context != null && context.offlineCatchUp()) > 0;
    }

    /**
     * Returns 0 when there is no grace left, when the crop is outside the valley dimension, when
     * the block is not a native crop, when the crop lacks soil support, or when seasons are
     * ignored here. Example: season 0 (spring) gives a previous season of floorMod(-1, 4) = 3
     * (winter). A crop not allowed in spring but allowed in winter gets `remaining`; a crop
     * allowed in neither gets 0.
     */
    static int grace(
            ServerLevel level,
            BlockPos root,
            BlockState state,
            int day,
            int season,
            boolean offline) {
        var days = StarfieldGeneEffects.resistanceDays(level, root);
        var remaining = NativeCropGeneRules.graceRemaining(day, days);
        if (remaining == 0
                || level.dimension() != ModDimensions.STARDEW_VALLEY
                || !(state.getBlock() instanceof StardewCropBlock block)
                || !TerrainSoils.cropSupport(level.getBlockState(root.below()))
                || SeasonLocationRules.seedsIgnoreSeasonsHere(level, root)) {
            return 0;
        }
        try {
            var data = StardewAgricultureDataApi.crop(level, root, state);
            // During offline catch-up with data available, the declared season names are checked;
            // otherwise the native check runs under a temporary context for that season.
            var inSeason = offline && data != null
                    ? data.seasons().contains(SEASONS.get(season))
                    : allowed(block, level, day, season);
            if (inSeason) {
                return 0;
            }
            var previousSeason = Math.floorMod(season - 1, 4);
            var wasAllowed = offline && data != null
                    ? data.seasons().contains(SEASONS.get(previousSeason))
                    : allowed(block, level, day, previousSeason);
            return wasAllowed ? remaining : 0;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read native season rule", failure);
        }
    }

    // Runs the native season check with a temporary daily context for the given season.
    private static boolean allowed(
            StardewCropBlock block,
            ServerLevel level,
            int day,
            int season) throws ReflectiveOperationException {
        // The outer context is restored in `finally`. When there was none, the thread-local is
        // removed, so the temporary context does not stay on the thread.
        var previous = ACTIVE_DAY.get();
        ACTIVE_DAY.set(new StardewCropDailyContext(false, season, false, day, false));
        try {
            return (Boolean) SEASON.invoke(block, level);
        } finally {
            if (previous == null) {
                ACTIVE_DAY.remove();
            } else {
                ACTIVE_DAY.set(previous);
            }
        }
    }

    static Collection<BlockPos> giantEligible(
            ServerLevel level,
            Collection<BlockPos> roots,
            int day,
            boolean offline) {
        // Seasons last 28 days. Days 1–28 give 0 and day 29 gives 1. Day 113 gives floorDiv(112,
        // 28) = 4, and floorMod(4, 4) = 0, so it is spring again.
        var season = Math.floorMod(Math.floorDiv(day - 1, 28), 4);
        return roots.stream()
                .filter(root -> !level.hasChunkAt(root)
                        || grace(level, root, level.getBlockState(root), day, season, offline) == 0)
                .toList();
    }
}

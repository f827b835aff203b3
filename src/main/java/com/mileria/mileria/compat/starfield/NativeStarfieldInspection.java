/*
 * Builds a tagged snapshot of one plant for display: the plant's root is resolved, non-crop roots
 * are handed to NativeStarfieldSpecials, and crops get a plant-data entry through
 * NativeStarfieldLifecycle.ensure before their growth state is read. Days remaining are estimated
 * by simulating daily soil advancement over the speed- and gene-adjusted phase schedule, then
 * season, grace, moisture and fertilizer are added. Three non-public StardewCropBlock methods are
 * reached by reflection and resolved once when the class loads. Any reflective or runtime failure
 * during a read is logged and gives an empty result.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.compat.NativeCropGeneRules;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.farming.SeasonLocationRules;
import com.stardew.craft.manager.CropGrowthManager;
import com.stardew.craft.manager.FertilizerManager;
import com.stardew.craft.time.StardewTimeManager;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FarmBlock;

final class NativeStarfieldInspection {
    /**
     * Returns empty when nothing is inspectable at the position or no entry can be ensured for the
     * root.
     */
    static Optional<CompoundTag> read(ServerLevel level, BlockPos position) {
        var plant = StarfieldCompat.inspect(level, position);
        if (plant.isEmpty()) return Optional.empty();
        var root = plant.get().root();
        if (!(level.getBlockState(root).getBlock() instanceof StardewCropBlock block)) {
            return NativeStarfieldSpecials.inspection(level, root);
        }
        var entry = NativeStarfieldLifecycle.ensure(level, root);
        if (entry.isEmpty()) return Optional.empty();
        var growth = CropGrowthManager.get(level).getState(level, root);
        var soil = level.getBlockState(root.below());
        try {
            // -1 means unknown; remaining keeps it when the plant is immature and growth is null
            // or lacks sourcePhases, or when the simulation below hits its cap.
            int remaining = -1;
            int phase = -1;
            int phases = block.getPhaseDaysForDisplay().length;
            boolean regrowing = growth != null && growth.regrowing;
            if (plant.get().mature()) remaining = 0;
            else if (growth != null && growth.sourcePhases) {
                phase = growth.phase;
                int schedule;
                // While regrowing, the clamped dayInPhase itself is used as the number of advances
                // still needed.
                if (regrowing) schedule = Math.max(0, growth.dayInPhase);
                else {
                    float speed = (Float) SPEED.invoke(
                        block, level, root, growth
                    );
                    int[] configuration = StarfieldGeneEffects.phases(
                        level,
                        root,
                        (int[]) SCHEDULE.invoke(null, block.getPhaseDaysForDisplay(), speed)
                    );
                    // Schedule is the sum of the current and later phase lengths minus days
                    // already spent; e.g. phases {2,3,4}, phase 1, dayInPhase 1 gives -1+3+4 = 6.
                    schedule = -Math.max(0, growth.dayInPhase);
                    for (int index = Math.max(0, growth.phase); index < configuration.length; index++) {
                        schedule += Math.max(0, configuration[index]);
                    }
                    schedule = Math.max(0, schedule);
                }
                // The simulation runs on a fresh state seeded only with infertileProgress, so the
                // live growth object is never passed to advanceOnSoil.
                var state = new CropGrowthManager.CropGrowthState();
                state.infertileProgress = growth.infertileProgress;
                boolean infertile = TerrainSoils.infertile(soil);
                remaining = 0;
                // Simulated days count on from the later of today and the last daily update.
                int hypotheticalDay = Math.max(NativeStarfieldResilience.day(), growth.lastDailyDay);
                double effect = StarfieldGeneEffects.strength(level, root);
                // Each iteration is one simulated day; a day reduces the schedule when the soil
                // advance succeeds or, on infertile soil, when the gene strength lets
                // recoverSoilSkip pass that day. The loop stops after 100000 days.
                while (schedule > 0 && remaining < 100000) {
                    remaining++;
                    boolean advanced = state.advanceOnSoil(infertile);
                    if (advanced || (infertile && NativeCropGeneRules.recoverSoilSkip(hypotheticalDay + remaining, effect))) {
                        schedule--;
                    }
                }
                if (schedule > 0) remaining = -1;
            }
            // Phase is reported from growth whenever it exists, including for mature plants.
            if (growth != null) phase = growth.phase;
            var data = new CompoundTag();
            data.putInt("schema", 1);
            data.putString("dimension", level.dimension().location().toString());
            data.putLong("root", root.asLong());
            data.put("entry", entry.get().encode());
            data.putString("state", level.getBlockState(root).toString());
            data.putString("soil", soil.toString());
            data.putBoolean("mature", plant.get().mature());
            data.putBoolean("regrowing", regrowing);
            data.putInt("phase", phase);
            data.putInt("phases", phases);
            data.putInt("remaining", remaining);
            // Soil without a MOISTURE property is reported as dry.
            data.putBoolean(
                "wet", soil.hasProperty(FarmBlock.MOISTURE)
                    && soil.getValue(FarmBlock.MOISTURE) > 0
            );
            data.putBoolean(
                "lastWatered", growth != null && growth.lastDailyWatered
            );
            // floorMod keeps out-of-range indices on the four names, e.g. 5 maps to summer and -1
            // to winter.
            int season = StardewTimeManager.get().getCurrentSeason();
            data.putString(
                "season", new String[]{
                    "spring", "summer", "fall", "winter"
                }[Math.floorMod(season, 4)]);
            // Metadata seasons take priority; the block's own isInSeason is consulted only when
            // the plant has no metadata.
            boolean plantSeason = plant.get().metadata().isPresent()
                ? plant.get().metadata().get().seasons().contains(data.getString("season"))
                : (Boolean) SEASON.invoke(block, level);
            data.putBoolean(
                "inSeason", SeasonLocationRules.seedsIgnoreSeasonsHere(level, root) || plantSeason
            );
            // A positive grace value for today marks the plant as season-paused.
            int grace = NativeStarfieldResilience.grace(
                level, root, level.getBlockState(root),
                NativeStarfieldResilience.day(), season, false
            );
            data.putBoolean("seasonPaused", grace > 0);
            data.putInt("graceRemaining", grace);
            // The list stays empty when the plant has no metadata.
            var seasons = new ListTag();
            plant.get().metadata().ifPresent(
                metadata -> metadata.seasons().forEach(
                    value -> seasons.add(StringTag.valueOf(value))
                )
            );
            data.put("seasons", seasons);
            var fertilizer = FertilizerManager.get(level)
                .getFertilizer(level, root.below());
            // An empty string stands for no fertilizer on the soil below the root.
            data.putString(
                "fertilizer",
                fertilizer == null ? "" : fertilizer.getSerializedName()
            );
            return Optional.of(data);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            MileRia.LOGGER.warn(
                "Native Starfield inspection unavailable: {}",
                failure.toString()
            );
            return Optional.empty();
        }
    }

    /**
     * These lookups run during static initialisation, so a missing method fails class loading
     * rather than reaching the catch in read.
     */
    private static final Method SPEED = method(
        "getTotalSpeedBoost", ServerLevel.class, BlockPos.class,
        CropGrowthManager.CropGrowthState.class
    );
    private static final Method SCHEDULE = method(
        "applySpeedGroToPhaseDays", int[].class, float.class
    );
    private static final Method SEASON = method(
        "isInSeason", Level.class
    );

    /**
     * getDeclaredMethod only sees methods declared on StardewCropBlock itself, and setAccessible
     * allows calling ones that are not public.
     */
    private static Method method(String name, Class<?>... parameters) {
        try {
            var method = StardewCropBlock.class.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(
                "Verified native inspection accessor missing", failure
            );
        }
    }
}

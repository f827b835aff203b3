// Stand-in for stardewcraft's CropGrowthManager: the growth of every crop of a level, and each crop's night.
package com.stardew.craft.manager;

import com.stardew.craft.api.v1.agriculture.StardewCropDailyContext;
import com.stardew.craft.api.v1.internal.crop.StardewCropRuntimeRegistry;
import com.stardew.craft.api.v1.internal.giant.GiantCropGrowth;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.farm.OfflineFarmCatchUp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class CropGrowthManager {
    private static final Map<ServerLevel, CropGrowthManager> LEVELS = new WeakHashMap<>();

    private final Map<BlockPos, CropGrowthState> states = new HashMap<>();

    public static final class CropGrowthState {
        public int phase;
        public int dayInPhase;
        public int infertileProgress;
        public boolean regrowing;
        public boolean sourcePhases;
        public int sourcePhaseVersion;
        public int lastDailyDay;
        public boolean lastDailyWatered;
        public int lastGiantDay;
        public UUID planterUuid;

        /** One growing day on the soil: fertile soil always advances, infertile soil every third day. */
        public boolean advanceOnSoil(boolean infertile) {
            infertileProgress = infertile ? (infertileProgress + 1) % 3 : 0;
            return infertileProgress == 0;
        }
    }

    public static CropGrowthManager get(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, ignored -> new CropGrowthManager());
    }

    public CropGrowthState getState(Level level, BlockPos pos) {
        return states.get(pos);
    }

    /** Puts back the growth a crop had (after it was removed and placed again). */
    public void restoreGrowthState(ServerLevel level, BlockPos pos, CropGrowthState state) {
        states.put(pos.immutable(), state);
    }

    /** A crop was planted at pos: it starts at its first phase, following its block's phases. */
    public void track(BlockPos pos) {
        CropGrowthState state = new CropGrowthState();
        state.sourcePhases = true;
        state.sourcePhaseVersion = 1;
        state.lastDailyDay = OfflineFarmCatchUp.computeAbsoluteDay();
        states.put(pos.immutable(), state);
    }

    public void untrack(BlockPos pos) {
        states.remove(pos);
    }

    /** The night before the day: each crop grows on its soil (wet soil dries), then giant crops form. */
    public void processDay(ServerLevel level, int day) {
        int season = Math.floorMod(Math.floorDiv(day - 1, 28), 4);
        Set<BlockPos> watered = new HashSet<>();
        List<BlockPos> giants = new ArrayList<>();
        for (BlockPos pos : List.copyOf(states.keySet())) {
            CropGrowthState growth = states.get(pos);
            BlockState state = level.getBlockState(pos);
            if (growth == null || !(state.getBlock() instanceof StardewCropBlock crop)) {
                states.remove(pos);
                continue;
            }
            BlockState soil = level.getBlockState(pos.below());
            boolean wet = soil.hasProperty(FarmBlock.MOISTURE) && soil.getValue(FarmBlock.MOISTURE) > 0;
            StardewCropRuntimeRegistry.runDay(new StardewCropDailyContext(wet, season, TerrainSoils.infertile(soil), day, false),
                    () -> crop.growCropOneDayInternal(level, pos, state, wet, growth));
            if (wet) {
                watered.add(pos);
                level.setBlock(pos.below(), soil.setValue(FarmBlock.MOISTURE, 0), Block.UPDATE_ALL);
            }
            if (crop.giantForm() != null && crop.isMature(level, pos, level.getBlockState(pos))) {
                giants.add(pos);
            }
        }
        GiantCropGrowth.process(level, giants, watered, day, false, giants);
    }
}

// Stand-in for stardewcraft's FertilizerManager: the fertilizer put on each soil block of a level.
package com.stardew.craft.manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

public final class FertilizerManager {
    private static final Map<ServerLevel, FertilizerManager> LEVELS = new WeakHashMap<>();

    private final Map<BlockPos, Fertilizer> fertilizers = new HashMap<>();

    /** A fertilizer and the share of a crop's growing days it saves. */
    public enum Fertilizer implements StringRepresentable {
        BASIC_FERTILIZER(0), SPEED_GRO(0.1F), DELUXE_SPEED_GRO(0.25F);

        private final float speed;

        Fertilizer(float speed) {
            this.speed = speed;
        }

        public float speed() {
            return speed;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static FertilizerManager get(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, ignored -> new FertilizerManager());
    }

    /** The fertilizer on the soil at pos, or null. */
    public Fertilizer getFertilizer(Level level, BlockPos soil) {
        return fertilizers.get(soil);
    }

    public void setFertilizer(BlockPos soil, Fertilizer fertilizer) {
        fertilizers.put(soil.immutable(), fertilizer);
    }
}

package com.mileria.mileria.api.compat;

import java.util.Arrays;

/**
 * How a genome's stats steer other mods' crops. Stats come in normalized (0 at the stat's minimum, 1 at its
 * maximum), so a baseline genome changes nothing.
 */
public final class NativeCropGeneRules {
    /** Full growth halves every phase and the regrowth. */
    private static final double MAX_SPEEDUP = 0.5;
    /** Full resistance keeps a crop this many days into a season it does not grow in. */
    private static final int MAX_GRACE_DAYS = 7;
    private static final int SEASON_DAYS = 28;

    private NativeCropGeneRules() {
    }

    public static double normalized(int trait, int min, int max) {
        return max <= min ? 0 : Math.clamp((double) (trait - min) / (max - min), 0.0, 1.0);
    }

    /** Phase lengths shortened by growth; see duration. */
    public static int[] phases(int[] days, double growth) {
        return Arrays.stream(days).map(phase -> duration(phase, growth)).toArray();
    }

    /** Days shortened by growth, never below one day; zero, negative and one-day values are kept as they are. */
    public static int duration(int days, double growth) {
        return days <= 1 ? days : Math.max(1, (int) Math.round(days * (1 - MAX_SPEEDUP * growth)));
    }

    /** The primary harvest scaled by gain: up to double at full gain. */
    public static int yield(int count, double gain) {
        return count <= 0 ? count : (int) Math.round(count * (1 + gain));
    }

    /**
     * Whether a day that infertile soil skipped counts anyway: a share of the days equal to strength, spread
     * evenly over the days (strength 0.5: every second day).
     */
    public static boolean recoverSoilSkip(int day, double strength) {
        return strength > 0 && Math.floor(day * strength) > Math.floor((day - 1) * strength);
    }

    public static int resistanceDays(double resistance) {
        return (int) Math.round(resistance * MAX_GRACE_DAYS);
    }

    /** Grace days left on the absolute day (1-based, 28-day seasons): the first days of each season. */
    public static int graceRemaining(int day, int days) {
        return Math.max(0, days - Math.floorMod(day - 1, SEASON_DAYS));
    }
}

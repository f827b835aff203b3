/*
 * Holds the compatibility settings. The spec is built at class load, and onLoad copies its single
 * value into a public static field that the rest of the code reads.
 */
package com.mileria.mileria.api.config;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings of the compatibility with other mods, copied into static fields when the config loads.
 */
public final class CompatConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.ConfigValue<Boolean> ENABLE_STARFIELD = BUILDER
            .comment("Whether crops of the mod stardewcraft take part in genetics, crop sticks and harvests")
            .define("enable_starfield", true);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * This stays true until a load event for SPEC arrives.
     */
    public static boolean enableStarfield = true;

    private CompatConfig() {
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // The identity check skips Loading events for other configs on the mod bus, such as
        // CoreConfig's.
        if (event.getConfig().getSpec() == SPEC) {
            enableStarfield = ENABLE_STARFIELD.get();
        }
    }
}

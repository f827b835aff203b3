/*
 * Holds the core settings. The fluid list spec is built at class load, and onLoad copies it into a
 * plain array that other code can read without touching the spec.
 */
package com.mileria.mileria.api.config;

import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's core settings, copied into static fields when the config loads.
 */
public final class CoreConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Each entry just has to be a String; new entries default to "" and the list may be empty.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> FLUIDLOGGABLE_FLUIDS = BUILDER
            .comment("Fluids, besides water and lava, that crop sticks can hold (fluid ids)")
            .defineListAllowEmpty("fluidloggable_fluids", List::of, () -> "", value -> value instanceof String);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * This is an empty array until the config loads, so anything reading it earlier sees no extra
     * fluids.
     */
    public static String[] fluidloggableFluids = new String[0];

    private CoreConfig() {
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == SPEC) {
            // Each load replaces the whole array with a fresh copy rather than changing the old
            // one.
            fluidloggableFluids = FLUIDLOGGABLE_FLUIDS.get().toArray(String[]::new);
        }
    }
}

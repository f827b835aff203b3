/*
 * Lets crop sticks hold fluids other than water and lava by turning a configured list of fluid ids
 * into an extra string block-state property. init parses the config once, on first call, into a
 * sorted map from property name to fluid id; only when that map is non-empty does it build a
 * FluidProperty whose values are "none" followed by those names. The state helpers combine that
 * property with the WATERLOGGED and LAVALOGGED flags: reads check lava, then water, then the extra
 * fluid, and writes return new states that drain stores in the level. getExtraFluid,
 * getFluidState, withoutFluid and drain read the static fields without calling init, so property()
 * must run first, normally while the block's state definition is built.
 */
package com.mileria.mileria.common.block;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.config.CoreConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of additional fluids that crop sticks may hold in an extra
 * state property.
 *
 * <p>Water and lava are already covered by the fluidlogging properties, so
 * {@code minecraft:water}, {@code minecraft:flowing_water}, {@code minecraft:lava},
 * {@code minecraft:flowing_lava} and {@code minecraft:empty} in the configured
 * list are ignored.
 *
 * <p>The set of fluids is read once (from {@code fluidloggable_fluids} in the
 * core config) because it becomes part of the block's {@link #property()
 * state definition}. The fluids themselves are resolved by their registry name
 * each time they are needed.
 */
public final class CropFluids {

    /**
     * The value used when a crop does not hold any extra fluid. Always available
     * in {@link #property()}.
     */
    public static final String NONE = "none";

    /**
     * The name of the state property holding the fluid.
     */
    public static final String PROPERTY_NAME = "mileria_fluid";

    /**
     * Guards init so the config is parsed at most once; it is written only inside the synchronized
     * init.
     */
    private static boolean initialized = false;

    /**
     * Stays null until init runs, and afterwards too when no valid extra fluid is configured, so
     * every helper checks it before use.
     */
    @Nullable
    private static FluidProperty property = null;

    /**
     * Property value (the fluid name) to the fluid it stands for.
     */
    private static Map<String, ResourceLocation> fluids = Map.of();

    private CropFluids() {

    }

    /**
     * Parses the configured fluids on first use.
     */
    private static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // The TreeMap sorts names, so the property values come out in a fixed order: for example
        // "mod:oil" and "a:honey" give [none, a_honey, mod_oil].
        Map<String, ResourceLocation> byName = new TreeMap<>();
        // A missing config array is handled like an empty one, which leaves the property null.
        String[] configured = CoreConfig.fluidloggableFluids == null ? new String[0] : CoreConfig.fluidloggableFluids;
        for (String id : configured) {
            if (id == null || id.isBlank()) {
                continue;
            }
            // Surrounding spaces are trimmed first, and an id that tryParse rejects is logged and
            // skipped without stopping the loop.
            ResourceLocation parsed = ResourceLocation.tryParse(id.trim());
            if (parsed == null) {
                MileRia.LOGGER.warn("Ignoring invalid fluid id \"{}\" in fluidloggable_fluids", id);
                continue;
            }
            // Still and flowing water and lava, plus empty, are filtered out because the
            // WATERLOGGED and LAVALOGGED flags already cover them.
            if (parsed.getNamespace().equals("minecraft") && parsed.getPath().equals("water")
                    || parsed.getNamespace().equals("minecraft") && parsed.getPath().equals("flowing_water")
                    || parsed.getNamespace().equals("minecraft") && parsed.getPath().equals("lava")
                    || parsed.getNamespace().equals("minecraft") && parsed.getPath().equals("flowing_lava")
                    || parsed.getNamespace().equals("minecraft") && parsed.getPath().equals("empty")) {
                MileRia.LOGGER.info("Ignoring {} in fluidloggable_fluids: crop sticks always accept water and lava", parsed);
                continue;
            }
            String name = toPropertyName(parsed);
            // The first id claiming a name wins. "a:b_c" and "a_b:c" both map to "a_b_c", so the
            // second is warned about and dropped. An exact duplicate is dropped silently because
            // it equals the previous id.
            ResourceLocation previous = byName.putIfAbsent(name, parsed);
            if (previous != null && !previous.equals(parsed)) {
                MileRia.LOGGER.warn("Ignoring {} in fluidloggable_fluids: its state name \"{}\" is already used by {}", parsed, name, previous);
            }
        }
        fluids = Collections.unmodifiableMap(byName);
        // With no valid entries no property is created, so the block gains no extra state property
        // at all.
        if (!fluids.isEmpty()) {
            List<String> values = new ArrayList<>();
            values.add(NONE);
            values.addAll(fluids.keySet());
            property = new FluidProperty(PROPERTY_NAME, values);
            MileRia.LOGGER.info("Crop sticks can be submerged in {} extra fluid(s): {}", fluids.size(), fluids.values());
        }
    }

    static String toPropertyName(ResourceLocation id) {
        // Joins namespace and path with an underscore, lowercases the result and replaces every
        // character outside a-z, 0-9 and _: "mymod:oil/crude" becomes "mymod_oil_crude".
        return (id.getNamespace() + "_" + id.getPath()).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * @return the property to add to the block's state definition, empty when no
     * extra fluid was configured
     */
    public static Optional<Property<String>> property() {
        init();
        return Optional.ofNullable(property);
    }

    /**
     * @return the configured fluids, by their property value
     */
    public static List<String> names() {
        init();
        // Returns a copy, so callers cannot change the shared key set.
        return List.copyOf(fluids.keySet());
    }

    /**
     * Resolves the still fluid backing the given id, at the time it is needed.
     */
    private static Fluid resolve(ResourceLocation id) {
        // Looks up the registry on every call rather than caching. A flowing variant is mapped to
        // its source, so configuring either id yields the same still fluid.
        Fluid fluid = BuiltInRegistries.FLUID.get(id);
        if (fluid instanceof FlowingFluid flowing) {
            return flowing.getSource();
        }
        return fluid;
    }

    private static FluidState sourceState(Fluid fluid) {
        if (fluid instanceof FlowingFluid flowing) {
            // getSource(false) gives the non-falling source state of the still fluid.
            return flowing.getSource(false);
        }
        return fluid.defaultFluidState();
    }

    /**
     * @param fluid a fluid
     * @return the property value standing for that fluid, or {@code null} when it
     * is not one of the configured extra fluids
     */
    @Nullable
    public static String nameOf(Fluid fluid) {
        init();
        // The empty fluid never gets a name, whatever the configured entries resolve to.
        if (fluid == Fluids.EMPTY) {
            return null;
        }
        // Scans every entry and compares the resolved still fluid by identity, so passing a
        // flowing fluid here finds nothing; isExtraFluid converts it first.
        for (Map.Entry<String, ResourceLocation> entry : fluids.entrySet()) {
            if (resolve(entry.getValue()) == fluid) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @param fluid a fluid
     * @return whether the given fluid, or its source, is one of the configured
     * extra fluids
     */
    public static boolean isExtraFluid(Fluid fluid) {
        if (fluid instanceof FlowingFluid flowing) {
            fluid = flowing.getSource();
        }
        return nameOf(fluid) != null;
    }

    /**
     * @return the extra fluid held by the given crop sticks, or empty when there
     * is none
     */
    public static Fluid getExtraFluid(BlockState state) {
        // Returns empty when init has not run, when no extra fluid is configured, or when the
        // state belongs to a block without this property.
        if (property == null || !state.hasProperty(property)) {
            return Fluids.EMPTY;
        }
        String name = state.getValue(property);
        if (NONE.equals(name)) {
            return Fluids.EMPTY;
        }
        ResourceLocation id = fluids.get(name);
        return id == null ? Fluids.EMPTY : resolve(id);
    }

    /**
     * @return the fluid filling the given crop sticks, considering the vanilla
     * fluidlogging properties too
     */
    public static FluidState getFluidState(BlockState state) {
        // Lava is checked before water, and water before the extra fluid, so a state holding both
        // water and an extra fluid reports water.
        if (state.hasProperty(SimpleFluidloggedBlock.LAVALOGGED) && state.getValue(SimpleFluidloggedBlock.LAVALOGGED)) {
            return Fluids.LAVA.getSource(false);
        }
        if (state.hasProperty(SimpleFluidloggedBlock.WATERLOGGED) && state.getValue(SimpleFluidloggedBlock.WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        Fluid extra = getExtraFluid(state);
        // extra is already a still fluid from resolve, so sourceState yields its non-falling
        // source state.
        return extra == Fluids.EMPTY ? Fluids.EMPTY.defaultFluidState() : sourceState(extra);
    }

    /**
     * @return whether the given crop sticks hold any fluid
     */
    public static boolean isFluidlogged(BlockState state) {
        return !getFluidState(state).isEmpty();
    }

    /**
     * @return a copy of the given state filled with the given fluid, or
     * {@code null} when the crop cannot hold it
     */
    @Nullable
    public static BlockState withFluid(BlockState state, Fluid fluid) {
        // Only the still water and lava instances match here by identity; any other fluid goes
        // through nameOf.
        if (fluid == Fluids.WATER) {
            return state.setValue(SimpleFluidloggedBlock.WATERLOGGED, true);
        }
        if (fluid == Fluids.LAVA) {
            return state.setValue(SimpleFluidloggedBlock.LAVALOGGED, true);
        }
        String name = nameOf(fluid);
        // The hasProperty check keeps setValue from being called on a state that lacks the extra
        // property, and then null is returned.
        if (name != null && property != null && state.hasProperty(property)) {
            return state.setValue(property, name);
        }
        return null;
    }

    /**
     * @return a copy of the given state without any fluid
     */
    public static BlockState withoutFluid(BlockState state) {
        // Unlike the extra property, both flags are set without a hasProperty check, so the state
        // must define WATERLOGGED and LAVALOGGED.
        state = state.setValue(SimpleFluidloggedBlock.WATERLOGGED, false);
        state = state.setValue(SimpleFluidloggedBlock.LAVALOGGED, false);
        if (property != null && state.hasProperty(property)) {
            state = state.setValue(property, NONE);
        }
        return state;
    }

    /**
     * Removes the fluid from the given crop sticks, breaking them when they can
     * not survive dry.
     */
    public static void drain(LevelAccessor level, BlockPos pos, BlockState state) {
        BlockState drained = withoutFluid(state);
        // The dry state is stored first with UPDATE_ALL, and canSurvive is then checked against it
        // in place; destroyBlock(pos, true) breaks the block and drops its items.
        level.setBlock(pos, drained, Block.UPDATE_ALL);
        if (!drained.canSurvive(level, pos)) {
            level.destroyBlock(pos, true);
        }
    }

    /**
     * An enumerated property over a fixed set of values.
     */
    public static final class FluidProperty extends Property<String> {

        /**
         * Holds "none" first and then the sorted fluid names, copied so later changes to the
         * caller's list have no effect.
         */
        private final List<String> values;

        FluidProperty(String name, List<String> values) {
            super(name, String.class);
            this.values = List.copyOf(values);
        }

        @Override
        public Collection<String> getPossibleValues() {
            return this.values;
        }

        @Override
        public String getName(String value) {
            return value;
        }

        @Override
        public Optional<String> getValue(String name) {
            // Any name outside the list gives empty: "mymod_oil" parses to empty when only
            // "a_honey" is configured.
            return this.values.contains(name) ? Optional.of(name) : Optional.empty();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof FluidProperty that)) {
                return false;
            }
            // The value list is part of equality, so two properties with the same name but
            // different fluid lists are not equal.
            return super.equals(object) && this.values.equals(that.values);
        }

        @Override
        public int generateHashCode() {
            // Mixes the value list into the base hash in the same way equals compares it, so equal
            // properties get equal hashes.
            return 31 * super.generateHashCode() + this.values.hashCode();
        }

    }

}

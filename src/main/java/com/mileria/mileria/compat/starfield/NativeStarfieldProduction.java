/*
 * Adjusts a native machine's production plan before it runs. Heredity data is cleared from the
 * output, and for seed makers a genome carried in the input produce's custom data is validated and
 * copied onto the seed output. A plan whose input fails validation becomes empty; otherwise a new
 * plan is built from the output and the original minutes.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.stardew.craft.api.v1.machine.StardewProductionPlan;
import com.stardew.craft.blockentity.SeedMakerBlockEntity;
import com.stardew.craft.item.artisan.SeedMakerOutputResolver;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

final class NativeStarfieldProduction {
    static Optional<?> prepare(Object machine, ItemStack input, Optional<?> plan) {
        // An empty plan passes through unchanged.
        if (plan.isEmpty()) return plan;
        var current = (StardewProductionPlan) plan.get();
        var output = current.output();
        // Heredity is cleared first, so only the seed maker branch below can put a genome back on
        // the output.
        StarfieldGenomes.clearHeredity(output);
        if (machine instanceof SeedMakerBlockEntity) {
            CompoundTag source = input.getOrDefault(DataComponents.CUSTOM_DATA,
                    CustomData.EMPTY).copyTag();
            // Inputs without the produce key keep the cleared output and are not rejected.
            if (source.contains(StarfieldGenomes.PRODUCE_KEY)) {
                try {
                    if (!source.contains(StarfieldGenomes.PRODUCE_KEY, Tag.TAG_COMPOUND)) {
                        throw new IllegalArgumentException("Invalid produce envelope");
                    }
                    var produce = source.getCompound(StarfieldGenomes.PRODUCE_KEY);
                    var type = ResourceLocation.tryParse(produce.getString("type"));
                    var species = type == null
                        ? null
                        : StarfieldCompat.species(type).orElse(null);
                    var item = BuiltInRegistries.ITEM.getKey(input.getItem());
                    // Valid envelopes need the current schema, a known species, and a recorded
                    // produce id equal to the input item; the item must also be the species'
                    // produce or, for seasonal forage, the resolver's seed for the input must be
                    // the species seed.
                    if (produce.getInt("schema") != StarfieldGenomes.SCHEMA || species == null
                        || !produce.getString("produce").equals(item.toString())
                        || species.produce().filter(item::equals).isEmpty()
                            && (!species.seasonalForage()
                                || BuiltInRegistries.ITEM.get(species.seed())
                                    != SeedMakerOutputResolver.resolve(input.getItem()))) {
                        throw new IllegalArgumentException(
                            "Unknown produce schema or mismatched species/item"
                        );
                    }
                    var genome = produce.getCompound("genome");
                    StarfieldGenomes.validate(genome, type);
                    // The genome is written only when the output is this species' seed item; other
                    // outputs stay cleared.
                    if (BuiltInRegistries.ITEM.getKey(output.getItem())
                        .equals(species.seed())) {
                        StarfieldGenomes.writeSeed(output, type, genome);
                    }
                } catch (RuntimeException exception) {
                    MileRia.LOGGER.warn(
                        "Starfield seed maker rejected inherited input before consumption: {}",
                        exception.getMessage()
                    );
                    // Any rejection empties the plan instead of producing an output without the
                    // genome.
                    return Optional.empty();
                }
            }
        }
        return Optional.of(
            new StardewProductionPlan(output, current.minutes())
        );
    }
}

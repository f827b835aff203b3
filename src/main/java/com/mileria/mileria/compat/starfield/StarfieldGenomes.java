/*
 * Stores and checks genomes on item stacks for the native crop compat. Seeds carry a genome under
 * SEED_KEY and produce carries one under PRODUCE_KEY, each wrapped in an envelope with the schema
 * and crop type. Every genome that is read or written is first checked by validate against the
 * crop type. readSeed prefers a seed envelope, then accepts a produce envelope that names the
 * stack's own item, and otherwise falls back to a baseline genome.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.genetic.AgriGene;
import com.mileria.mileria.api.genetic.AgriGenePair;
import com.mileria.mileria.api.genetic.AgriGeneRegistry;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.genetic.GeneStat;
import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import java.util.ArrayList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class StarfieldGenomes {
    public static final String SEED_KEY = "mileria:starfield_seed";
    public static final String PRODUCE_KEY = "mileria:starfield_produce";
    public static final String TRANSFER_KEY = "mileria:starfield_plant";
    /**
     * This is the shared version for seed, produce and transfer envelopes, and a mismatch in any
     * of them is rejected.
     */
    public static final int SCHEMA = 1;

    private StarfieldGenomes() {}

    /**
     * Builds the default genome for a crop type: the species gene takes the type's allele, and
     * each registered stat gene is paired with an allele at that stat's minimum. It throws if a
     * registered stat has no gene.
     */
    public static CompoundTag baseline(ResourceLocation type) {
        var registry = AgriGeneRegistry.getInstance();
        var species = registry.getGeneSpecies();
        var pairs = new ArrayList<AgriGenePair<Integer>>();
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            @SuppressWarnings("unchecked")
            var gene = (AgriGene<Integer>) registry.getGeneStat(stat).orElseThrow();
            pairs.add(new AgriGenePair<>(gene, new GeneStat.IntAllele(stat.getMin(), gene)));
        }
        var genome = new AgriGenome(new AgriGenePair<>(species, species.getAllele(type.toString())), pairs);
        var tag = new CompoundTag();
        genome.writeToNBT(tag);
        return tag;
    }

    /**
     * Checks structure only. It needs a genes compound and a species pair whose dominant allele is
     * the type and whose recessive allele is a parseable resource location. It also needs integer
     * dom and rec values for every registered stat.
     */
    public static void validate(CompoundTag genome, ResourceLocation type) {
        if (!genome.contains("genes", Tag.TAG_COMPOUND)) throw new IllegalArgumentException("Missing genome");
        var genes = genome.getCompound("genes");
        var species = genes.getCompound("species");
        if (!species.contains("dom", Tag.TAG_STRING) || !species.getString("dom").equals(type.toString())
                || ResourceLocation.tryParse(species.getString("rec")) == null) {
            throw new IllegalArgumentException("Genome species does not match " + type);
        }
        for (var stat : AgriStatRegistry.getInstance()) {
            var gene = genes.getCompound(stat.getId());
            if (!gene.contains("dom", Tag.TAG_INT) || !gene.contains("rec", Tag.TAG_INT)) {
                throw new IllegalArgumentException("Incomplete gene pair: " + stat.getId());
            }
        }
    }

    /**
     * Returns a copy, so callers can change the genome without touching the stack. For example, a
     * stack with no custom data gets baseline(type), and a stack whose produce envelope is a
     * string instead of a compound throws.
     */
    public static CompoundTag readSeed(ItemStack seed, ResourceLocation type) {
        var tag = seed.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(SEED_KEY)) {
            if (!tag.contains(PRODUCE_KEY)) return baseline(type);
            if (!tag.contains(PRODUCE_KEY, Tag.TAG_COMPOUND)) throw new IllegalArgumentException("Invalid produce envelope");
            var produce = tag.getCompound(PRODUCE_KEY);
            // The produce item id must equal the stack's item, so an envelope on one item cannot
            // be read through another.
            if (produce.getInt("schema") != SCHEMA || !produce.getString("type").equals(type.toString())
                    || !produce.getString("produce").equals(BuiltInRegistries.ITEM.getKey(seed.getItem()).toString())) {
                throw new IllegalArgumentException("Unknown produce schema, species or item");
            }
            var genome = produce.getCompound("genome");
            validate(genome, type);
            return genome.copy();
        }
        if (!tag.contains(SEED_KEY, Tag.TAG_COMPOUND)) throw new IllegalArgumentException("Invalid seed envelope");
        var data = tag.getCompound(SEED_KEY);
        if (data.getInt("schema") != SCHEMA || !data.getString("type").equals(type.toString())) {
            throw new IllegalArgumentException("Unknown seed schema or species");
        }
        var genome = data.getCompound("genome");
        validate(genome, type);
        return genome.copy();
    }

    public static void writeSeed(ItemStack seed, ResourceLocation type, CompoundTag genome) {
        // Validates before touching the stack, so a bad genome throws and leaves the item
        // unchanged; other custom data keys are kept.
        validate(genome, type);
        var tag = seed.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        var data = new CompoundTag();
        data.putInt("schema", SCHEMA);
        data.putString("type", type.toString());
        data.put("genome", genome.copy());
        tag.put(SEED_KEY, data);
        seed.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Validation uses the entry's own type, and the envelope records the produce item's id, which
     * readSeed later compares.
     */
    public static void writeProduce(ItemStack produce, StarfieldPlantData.Entry entry) {
        validate(entry.genome(), entry.type());
        var tag = produce.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        var envelope = new CompoundTag();
        envelope.putInt("schema", SCHEMA);
        envelope.putString("type", entry.type().toString());
        envelope.putString("produce", BuiltInRegistries.ITEM.getKey(produce.getItem()).toString());
        envelope.put("genome", entry.genome());
        tag.put(PRODUCE_KEY, envelope);
        produce.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Removes both envelopes and leaves stacks without either alone. The custom data component is
     * dropped entirely when nothing else remains in it.
     */
    public static void clearHeredity(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(SEED_KEY) && !tag.contains(PRODUCE_KEY)) return;
        tag.remove(SEED_KEY);
        tag.remove(PRODUCE_KEY);
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}

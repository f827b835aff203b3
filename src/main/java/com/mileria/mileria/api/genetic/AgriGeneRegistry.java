/*
 * Holds the genes a genome is made of, as a single shared instance. It has one species gene, whose
 * trait is a plant id stored as an NBT string, and one GeneStat per stat that existed in
 * AgriStatRegistry when the instance was built. Genomes look up their genes here when they are
 * built, read or bred.
 */
package com.mileria.mileria.api.genetic;

import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The genes of a genome: the species gene and one gene per stat.
 */
public final class AgriGeneRegistry {
    /**
     * The instance is built when the class loads, so the stat genes are a snapshot of the stat
     * registry at that moment.
     */
    private static final AgriGeneRegistry INSTANCE = new AgriGeneRegistry();

    private final AgriGene<String> species = new Species();
    /**
     * LinkedHashMap keeps the stat genes in the order the stat registry iterated them.
     */
    private final Map<AgriStat, GeneStat> stats = new LinkedHashMap<>();

    private AgriGeneRegistry() {
        AgriStatRegistry.getInstance().forEach(stat -> stats.put(stat, new GeneStat(stat)));
    }

    public static AgriGeneRegistry getInstance() {
        return INSTANCE;
    }

    public AgriGene<String> getGeneSpecies() {
        return species;
    }

    public Optional<GeneStat> getGeneStat(AgriStat stat) {
        // This is empty for any stat that was not in the registry when INSTANCE was built.
        return Optional.ofNullable(stats.get(stat));
    }

    /** The species gene: its alleles are plant ids. */
    private static final class Species implements AgriGene<String> {
        @Override
        public String getId() {
            return "species";
        }

        @Override
        public Allele<String> getAllele(String trait) {
            // Each call makes a new record, and records compare by value, so equal ids give equal
            // alleles.
            return new SpeciesAllele(trait);
        }

        @Override
        public void writeTrait(CompoundTag tag, String key, String trait) {
            tag.putString(key, trait);
        }

        @Override
        public String readTrait(CompoundTag tag, String key) {
            // Reading fails unless the key holds a string that parses as a resource location.
            if (!tag.contains(key, Tag.TAG_STRING) || ResourceLocation.tryParse(tag.getString(key)) == null) {
                throw new IllegalArgumentException("Invalid species allele: " + tag.get(key));
            }
            return tag.getString(key);
        }
    }

    private record SpeciesAllele(String trait) implements AgriGene.Allele<String> {
    }
}

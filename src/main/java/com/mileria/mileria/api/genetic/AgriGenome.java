package com.mileria.mileria.api.genetic;

import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * A plant's genes: the species and one pair per stat. In NBT:
 * {@code {"genes": {"species": {"dom": id, "rec": id}, "<stat id>": {"dom": int, "rec": int}, ...}}}.
 */
public final class AgriGenome {
    private final AgriGenePair<String> species;
    private final List<AgriGenePair<Integer>> stats = new ArrayList<>();

    /** Takes one pair for each stat of the registry, kept in the registry's order. */
    public AgriGenome(AgriGenePair<String> species, Collection<AgriGenePair<Integer>> pairs) {
        this.species = species;
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            stats.add(pairs.stream().filter(pair -> pair.getGene().getId().equals(stat.getId())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Missing gene " + stat.getId())));
        }
    }

    /** A genome of the species with every stat at its minimum, as a seed without a genome has. */
    public static AgriGenome baseline(String species) {
        AgriGeneRegistry registry = AgriGeneRegistry.getInstance();
        List<AgriGenePair<Integer>> pairs = new ArrayList<>();
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            GeneStat gene = registry.getGeneStat(stat).orElseThrow();
            pairs.add(new AgriGenePair<>(gene, gene.getAllele(stat.getMin())));
        }
        return new AgriGenome(new AgriGenePair<>(registry.getGeneSpecies(), registry.getGeneSpecies().getAllele(species)), pairs);
    }

    public AgriGenePair<String> getSpeciesGene() {
        return species;
    }

    public List<AgriGenePair<Integer>> getStatGenes() {
        return List.copyOf(stats);
    }

    public AgriGenePair<Integer> getStatGene(AgriStat stat) {
        return stats.stream().filter(pair -> pair.getGene().getId().equals(stat.getId())).findFirst().orElseThrow();
    }

    public void writeToNBT(CompoundTag tag) {
        CompoundTag genes = new CompoundTag();
        genes.put(species.getGene().getId(), write(species));
        stats.forEach(pair -> genes.put(pair.getGene().getId(), write(pair)));
        tag.put("genes", genes);
    }

    /** Reads a genome written by writeToNBT; throws IllegalArgumentException for a missing or broken gene. */
    public static AgriGenome fromNBT(CompoundTag tag) {
        if (!tag.contains("genes", Tag.TAG_COMPOUND)) {
            throw new IllegalArgumentException("Missing genes");
        }
        CompoundTag genes = tag.getCompound("genes");
        AgriGeneRegistry registry = AgriGeneRegistry.getInstance();
        List<AgriGenePair<Integer>> pairs = new ArrayList<>();
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            pairs.add(read(genes, registry.getGeneStat(stat).orElseThrow()));
        }
        return new AgriGenome(read(genes, registry.getGeneSpecies()), pairs);
    }

    private static <T> CompoundTag write(AgriGenePair<T> pair) {
        CompoundTag tag = new CompoundTag();
        pair.getGene().writeTrait(tag, "dom", pair.getDominant().trait());
        pair.getGene().writeTrait(tag, "rec", pair.getRecessive().trait());
        return tag;
    }

    private static <T> AgriGenePair<T> read(CompoundTag genes, AgriGene<T> gene) {
        if (!genes.contains(gene.getId(), Tag.TAG_COMPOUND)) {
            throw new IllegalArgumentException("Missing gene " + gene.getId());
        }
        CompoundTag pair = genes.getCompound(gene.getId());
        return new AgriGenePair<>(gene, gene.getAllele(gene.readTrait(pair, "dom")), gene.getAllele(gene.readTrait(pair, "rec")));
    }
}

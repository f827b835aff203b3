package com.mileria.mileria.api.genetic;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.crop.AgriCrop;
import com.mileria.mileria.api.requirement.AgriGrowthResponse;
import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;

/**
 * Breeds a child from parent crops onto a target: parents of one species give that species, two species
 * need a mutation; each stat gene takes one allele from each of the first two parents.
 */
public final class AgriCrossBreedEngine {
    /** The mature, fertile candidates that won their spread roll, in random order. */
    public List<AgriCrop> selectParents(Stream<AgriCrop> candidates, RandomSource random) {
        List<AgriCrop> parents = new ArrayList<>(candidates
                .filter(crop -> crop.hasPlant() && crop.canBeHarvested() && crop.getFertilityResponse() == AgriGrowthResponse.FERTILE)
                .filter(crop -> random.nextDouble() < crop.getPlant().getSpreadChance())
                .toList());
        for (int index = parents.size() - 1; index > 0; index--) {
            Collections.swap(parents, index, random.nextInt(index + 1));
        }
        return parents;
    }

    /** Plants a child of the first two parents on the target; false if there is none or the target took none. */
    public boolean breedSelected(AgriCrop target, List<AgriCrop> parents, RandomSource random) {
        if (parents.isEmpty() || target.hasPlant() || target.hasWeeds()) {
            return false;
        }
        AgriGenome first = parents.getFirst().getGenome();
        AgriGenome second = parents.size() > 1 ? parents.get(1).getGenome() : first;
        String species = first.getSpeciesGene().getTrait();
        if (!species.equals(second.getSpeciesGene().getTrait())) {
            species = AgriApi.getMutationsFromParents(species, second.getSpeciesGene().getTrait())
                    .filter(mutation -> random.nextDouble() < mutation.chance())
                    .map(mutation -> mutation.child().toString())
                    .findFirst().orElse(null);
            if (species == null) {
                return false;
            }
        }
        AgriGeneRegistry genes = AgriGeneRegistry.getInstance();
        List<AgriGenePair<Integer>> stats = new ArrayList<>();
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            stats.add(new AgriGenePair<>(genes.getGeneStat(stat).orElseThrow(),
                    gamete(first.getStatGene(stat), random), gamete(second.getStatGene(stat), random)));
        }
        target.plantGenome(new AgriGenome(new AgriGenePair<>(genes.getGeneSpecies(), genes.getGeneSpecies().getAllele(species)), stats), null);
        return target.hasPlant();
    }

    private static <T> AgriGene.Allele<T> gamete(AgriGenePair<T> pair, RandomSource random) {
        return random.nextBoolean() ? pair.getDominant() : pair.getRecessive();
    }
}

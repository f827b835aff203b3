package com.mileria.mileria.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.api.compat.NativeCropGeneRules;
import com.mileria.mileria.api.genetic.AgriGenePair;
import com.mileria.mileria.api.genetic.AgriGeneRegistry;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.genetic.GeneStat;
import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class GeneticsTest {
    @Test
    void nativeCropGeneRules() {
        assertEquals(0.0, NativeCropGeneRules.normalized(1, 1, 10));
        assertEquals(1.0 / 3, NativeCropGeneRules.normalized(4, 1, 10), 1e-9);
        assertEquals(1.0, NativeCropGeneRules.normalized(12, 1, 10));
        assertEquals(0.0, NativeCropGeneRules.normalized(5, 3, 3));

        assertEquals(10, NativeCropGeneRules.duration(10, 0));
        assertEquals(5, NativeCropGeneRules.duration(10, 1));
        assertEquals(1, NativeCropGeneRules.duration(2, 1));
        assertEquals(-1, NativeCropGeneRules.duration(-1, 1));
        assertArrayEquals(new int[]{2, 0, 1, 3}, NativeCropGeneRules.phases(new int[]{4, 0, 1, 6}, 1));

        assertEquals(4, NativeCropGeneRules.yield(4, 0));
        assertEquals(70, NativeCropGeneRules.yield(35, 1));
        assertEquals(5, NativeCropGeneRules.yield(3, 0.5));
        assertEquals(0, NativeCropGeneRules.yield(0, 1));

        assertEquals(0, recovered(0));
        assertEquals(14, recovered(0.5));
        assertEquals(28, recovered(1));

        assertEquals(0, NativeCropGeneRules.resistanceDays(0));
        assertEquals(7, NativeCropGeneRules.resistanceDays(1));
        assertEquals(3, NativeCropGeneRules.graceRemaining(1, 3));
        assertEquals(1, NativeCropGeneRules.graceRemaining(3, 3));
        assertEquals(0, NativeCropGeneRules.graceRemaining(4, 3));
        assertEquals(0, NativeCropGeneRules.graceRemaining(28, 3));
        assertEquals(3, NativeCropGeneRules.graceRemaining(29, 3));
        assertEquals(0, NativeCropGeneRules.graceRemaining(29, 0));
    }

    private static long recovered(double strength) {
        return IntStream.rangeClosed(1, 28).filter(day -> NativeCropGeneRules.recoverSoilSkip(day, strength)).count();
    }

    @Test
    void genomeRoundTripsThroughNbtAndRefusesABrokenTag() {
        AgriGeneRegistry registry = AgriGeneRegistry.getInstance();
        List<AgriGenePair<Integer>> stats = new ArrayList<>();
        int value = 2;
        for (AgriStat stat : AgriStatRegistry.getInstance()) {
            GeneStat gene = registry.getGeneStat(stat).orElseThrow();
            stats.add(new AgriGenePair<>(gene, gene.getAllele(value++), gene.getAllele(stat.getMax())));
        }
        AgriGenome genome = new AgriGenome(new AgriGenePair<>(registry.getGeneSpecies(),
                registry.getGeneSpecies().getAllele("mileria:alpha"), registry.getGeneSpecies().getAllele("mileria:beta")), stats);
        CompoundTag tag = new CompoundTag();
        genome.writeToNBT(tag);
        CompoundTag genes = tag.getCompound("genes");
        assertEquals(5, genes.size());
        assertEquals("mileria:beta", genes.getCompound("species").getString("rec"));
        assertEquals(3, genes.getCompound("gain").getInt("dom"));
        assertEquals(10, genes.getCompound("gain").getInt("rec"));

        AgriGenome read = AgriGenome.fromNBT(tag);
        assertEquals("mileria:alpha", read.getSpeciesGene().getTrait());
        assertEquals(5, read.getStatGene(AgriStatRegistry.getInstance().resistanceStat()).getTrait());
        CompoundTag again = new CompoundTag();
        read.writeToNBT(again);
        assertEquals(tag, again);

        assertTrue(broken(tag, copy -> copy.getCompound("genes").remove("strength")));
        assertTrue(broken(tag, copy -> copy.getCompound("genes").getCompound("growth").putInt("dom", 11)));
        assertTrue(broken(tag, copy -> copy.getCompound("genes").getCompound("gain").putString("rec", "3")));
        assertTrue(broken(tag, copy -> copy.getCompound("genes").getCompound("species").putString("dom", "Not An Id")));
        assertTrue(broken(tag, copy -> copy.remove("genes")));
        assertFalse(broken(tag, copy -> { }));
    }

    private static boolean broken(CompoundTag tag, Consumer<CompoundTag> change) {
        CompoundTag copy = tag.copy();
        change.accept(copy);
        try {
            AgriGenome.fromNBT(copy);
            return false;
        } catch (IllegalArgumentException refused) {
            return true;
        }
    }
}

package com.mileria.mileria.api.genetic;

import com.mileria.mileria.api.stat.AgriStat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * The gene of a stat: its alleles are values within the stat's range; a stored value outside it is clamped into it.
 */
public final class GeneStat implements AgriGene<Integer> {
    private final AgriStat stat;

    GeneStat(AgriStat stat) {
        this.stat = stat;
    }

    @Override
    public String getId() {
        return stat.getId();
    }

    @Override
    public Allele<Integer> getAllele(Integer trait) {
        return new IntAllele(trait, this);
    }

    @Override
    public void writeTrait(CompoundTag tag, String key, Integer trait) {
        tag.putInt(key, trait);
    }

    @Override
    public Integer readTrait(CompoundTag tag, String key) {
        if (!tag.contains(key, Tag.TAG_INT)) {
            throw new IllegalArgumentException("Invalid " + getId() + " allele: " + tag.get(key));
        }
        return Math.clamp(tag.getInt(key), stat.getMin(), stat.getMax());
    }

    public record IntAllele(Integer trait, AgriGene<Integer> gene) implements Allele<Integer> {
    }
}

package com.mileria.mileria.api.genetic;

import net.minecraft.nbt.CompoundTag;

/**
 * A gene: what its alleles carry and how they are kept in NBT.
 */
public interface AgriGene<T> {
    String getId();

    Allele<T> getAllele(T trait);

    void writeTrait(CompoundTag tag, String key, T trait);

    /** Reads the trait stored under the key; throws IllegalArgumentException when it is missing or invalid. */
    T readTrait(CompoundTag tag, String key);

    interface Allele<T> {
        T trait();
    }
}

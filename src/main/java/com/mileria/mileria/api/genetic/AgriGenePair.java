/*
 * Pairs a gene with its dominant and recessive alleles; only the dominant allele decides the
 * expressed trait, and the recessive one is kept for breeding.
 */
package com.mileria.mileria.api.genetic;

/**
 * The two alleles of a gene; the dominant one is expressed.
 */
public final class AgriGenePair<T> {
    private final AgriGene<T> gene;
    private final AgriGene.Allele<T> dominant;
    private final AgriGene.Allele<T> recessive;

    public AgriGenePair(AgriGene<T> gene, AgriGene.Allele<T> allele) {
        // Uses the one allele for both slots, so the pair is homozygous.
        this(gene, allele, allele);
    }

    public AgriGenePair(AgriGene<T> gene, AgriGene.Allele<T> dominant, AgriGene.Allele<T> recessive) {
        this.gene = gene;
        this.dominant = dominant;
        this.recessive = recessive;
    }

    public AgriGene<T> getGene() {
        return gene;
    }

    public AgriGene.Allele<T> getDominant() {
        return dominant;
    }

    public AgriGene.Allele<T> getRecessive() {
        return recessive;
    }

    public T getTrait() {
        // The recessive allele never affects this value.
        return dominant.trait();
    }
}

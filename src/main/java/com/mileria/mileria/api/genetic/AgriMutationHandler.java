package com.mileria.mileria.api.genetic;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.compat.ExternalCrossBreedingSupport;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the mutations parents can give. It keeps the mutations whose child can be grown (a registered plant,
 * or a species an external provider supports); those change with the registries and the external species.
 */
public final class AgriMutationHandler {
    @Nullable
    private List<AgriMutation> growable;

    public Stream<AgriMutation> getMutationsFromParents(String first, String second) {
        List<AgriMutation> mutations = growable;
        if (mutations == null) {
            mutations = AgriApi.getMutationRegistry().orElseThrow().stream()
                    .filter(mutation -> AgriApi.getPlant(mutation.child()).isPresent()
                            || ExternalCrossBreedingSupport.supportsSpecies(mutation.child()))
                    .toList();
            growable = mutations;
        }
        return mutations.stream().filter(mutation -> mutation.hasParents(first, second));
    }

    /** Forgets what was derived from the registries and external species; it is found again when next asked. */
    public void invalidateComplexities() {
        growable = null;
    }
}

/*
 * Turns the genome stored for a native plant into growth, gain, strength and resistance values for
 * the host crop's mechanics. Each method reads one stat through trait, which yields 0 whenever the
 * plant has no usable genome, and the growth and resistance methods pass that value on to
 * NativeCropGeneRules.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.compat.NativeCropGeneRules;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.stat.AgriStat;
import com.mileria.mileria.api.stat.AgriStatRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class StarfieldGeneEffects {
    private StarfieldGeneEffects() {}

    /**
     * Returns 0 when the compat is inactive, when no writable plant data exists for the root, or
     * when no entry is stored. It also returns 0 when the stored form no longer matches the block
     * at the root, or when the type is not a known species. A position on an upper half is first
     * moved down one block, so both halves of a double plant share the lower block's genome.
     */
    private static double trait(ServerLevel level, BlockPos root, AgriStat stat) {
        if (!StarfieldCompat.isActive()) return 0;
        var state = level.getBlockState(root);
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            root = root.below();
        }
        var data = StarfieldPlantData.existing(level);
        if (data == null || !data.writable(GlobalPos.of(level.dimension(), root))) return 0;
        var found = data.get(GlobalPos.of(level.dimension(), root));
        if (found.isEmpty()
                || !found.get().form().equals(BuiltInRegistries.BLOCK.getKey(
                        level.getBlockState(root).getBlock()))
                || StarfieldCompat.species(found.get().type()).isEmpty()) return 0;
        var genome = AgriGenome.fromNBT(found.get().genome());
        var gene = genome.getStatGene(stat);
        return NativeCropGeneRules.normalized(gene.getTrait(), stat.getMin(), stat.getMax());
    }

    /**
     * Passes the native per-phase days and the growth trait to NativeCropGeneRules.phases; regrow
     * below uses the same trait for a single duration.
     */
    public static int[] phases(ServerLevel level, BlockPos root, int[] nativeDays) {
        return NativeCropGeneRules.phases(nativeDays,
                trait(level, root, AgriStatRegistry.getInstance().growthStat()));
    }

    public static int regrow(ServerLevel level, BlockPos root, int nativeDays) {
        return NativeCropGeneRules.duration(nativeDays,
                trait(level, root, AgriStatRegistry.getInstance().growthStat()));
    }

    static double gain(ServerLevel level, BlockPos root) {
        return trait(level, root, AgriStatRegistry.getInstance().gainStat());
    }

    static double strength(ServerLevel level, BlockPos root) {
        return trait(level, root, AgriStatRegistry.getInstance().strengthStat());
    }

    static int resistanceDays(ServerLevel level, BlockPos root) {
        return NativeCropGeneRules.resistanceDays(
                trait(level, root, AgriStatRegistry.getInstance().resistanceStat()));
    }
}

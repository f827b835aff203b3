package com.mileria.mileria.api.compat;

import com.mileria.mileria.api.genetic.AgriGenome;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lets other mods' seeds, with a genome, be used where the mod's seeds are (the seed analyzer).
 */
public final class ExternalSeedSupport {
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private ExternalSeedSupport() {
    }

    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    public static boolean accepts(ItemStack stack, Level level) {
        return PROVIDERS.stream().anyMatch(provider -> provider.accepts(stack, level));
    }

    /** The stack as the first provider that accepts it prepares it, or EMPTY. */
    public static ItemStack prepare(ItemStack stack, Level level) {
        return PROVIDERS.stream().filter(provider -> provider.accepts(stack, level)).findFirst()
                .map(provider -> provider.prepare(stack, level)).orElse(ItemStack.EMPTY);
    }

    public interface Provider {
        /** Whether the player may use the seed analyzer at the position. */
        boolean mayUseAnalyzer(Player player, BlockPos pos);

        boolean accepts(ItemStack stack, Level level);

        Optional<AgriGenome> genome(ItemStack stack, Level level);

        /** A copy of the stack ready to be kept (its genome written on it), or EMPTY if it cannot be. */
        ItemStack prepare(ItemStack stack, Level level);
    }
}

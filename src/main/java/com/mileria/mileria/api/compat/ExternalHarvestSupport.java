/*
 * Registry of harvest providers for other mods' crops. Providers are asked in registration order,
 * and the first answer other than UNHANDLED wins, so providers registered earlier take priority.
 * No state is kept beyond the provider list.
 */
package com.mileria.mileria.api.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lets other mods' crops be harvested through the mod (automation, AgriApi.harvest).
 */
public final class ExternalHarvestSupport {
    /**
     * CopyOnWriteArrayList lets register run while inspect or harvest is looping: each loop walks
     * a snapshot of the list.
     */
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private ExternalHarvestSupport() {
    }

    public static void register(Provider provider) {
        // Nothing checks for duplicates, so a provider registered twice is asked twice.
        PROVIDERS.add(provider);
    }

    /** The first answer other than UNHANDLED, or UNHANDLED. */
    public static Availability inspect(Level level, BlockPos position) {
        for (Provider provider : PROVIDERS) {
            Availability availability = provider.inspect(level, position);
            // For example, if A answers UNHANDLED, B NOT_READY and C READY, the result is
            // NOT_READY and C is never asked.
            if (availability != Availability.UNHANDLED) {
                return availability;
            }
        }
        // With no providers, or none that recognise the position, the answer is UNHANDLED.
        return Availability.UNHANDLED;
    }

    /** The first answer other than UNHANDLED, or UNHANDLED. */
    public static Result harvest(Level level, BlockPos position, Consumer<ItemStack> output) {
        for (Provider provider : PROVIDERS) {
            Result result = provider.harvest(level, position, output);
            // Both HARVESTED and REJECTED stop the loop; AgriApi.harvest maps them to true and
            // false with no fallback.
            if (result != Result.UNHANDLED) {
                return result;
            }
        }
        return Result.UNHANDLED;
    }

    public enum Availability {
        UNHANDLED, UNSUPPORTED, NOT_READY, READY
    }

    public enum Result {
        UNHANDLED, HARVESTED, REJECTED
    }

    public interface Provider {
        Availability inspect(Level level, BlockPos position);

        Result harvest(Level level, BlockPos position, Consumer<ItemStack> output);
    }
}

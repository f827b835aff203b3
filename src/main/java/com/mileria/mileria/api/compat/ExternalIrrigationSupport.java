package com.mileria.mileria.api.compat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lets other mods' blocks be watered by the mod's irrigation.
 */
public final class ExternalIrrigationSupport {
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private ExternalIrrigationSupport() {
    }

    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    /** Asks the providers in order until one says STOP; CONTINUE if one handled it and let the others go on. */
    public static Result irrigate(Level level, BlockPos position, BlockState state) {
        Result answer = Result.UNHANDLED;
        for (Provider provider : PROVIDERS) {
            Result result = provider.irrigate(level, position, state);
            if (result == Result.STOP) {
                return result;
            }
            if (result == Result.CONTINUE) {
                answer = result;
            }
        }
        return answer;
    }

    public enum Result {
        UNHANDLED, CONTINUE, STOP
    }

    public interface Provider {
        Result irrigate(Level level, BlockPos position, BlockState state);
    }
}

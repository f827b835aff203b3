// Stand-in for stardewcraft's FarmAreaResolver: the players' farm areas in the valley and their owners.
package com.stardew.craft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class FarmAreaResolver {
    private static final List<Area> AREAS = new ArrayList<>();

    private FarmAreaResolver() {
    }

    private record Area(UUID owner, int minX, int minZ, int maxX, int maxZ) {
    }

    /** Gives the columns between the two corners to the owner's farm. */
    public static void assign(UUID owner, BlockPos from, BlockPos to) {
        AREAS.add(new Area(owner, Math.min(from.getX(), to.getX()), Math.min(from.getZ(), to.getZ()),
                Math.max(from.getX(), to.getX()), Math.max(from.getZ(), to.getZ())));
    }

    /** The owner of the farm holding the position, or null outside every farm. */
    public static UUID getOwnerAt(BlockPos pos) {
        return AREAS.stream().filter(area -> pos.getX() >= area.minX() && pos.getX() <= area.maxX()
                && pos.getZ() >= area.minZ() && pos.getZ() <= area.maxZ()).map(Area::owner).findFirst().orElse(null);
    }
}

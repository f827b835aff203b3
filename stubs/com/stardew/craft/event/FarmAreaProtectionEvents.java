// Stand-in for stardewcraft's FarmAreaProtectionEvents: in the valley only a farm's owner changes things on it.
package com.stardew.craft.event;

import com.stardew.craft.core.FarmAreaResolver;
import com.stardew.craft.core.ModDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class FarmAreaProtectionEvents {
    private FarmAreaProtectionEvents() {
    }

    public static boolean canModifyDecorationAt(ServerPlayer player, ServerLevel level, BlockPos pos) {
        UUID owner = level.dimension().equals(ModDimensions.STARDEW_VALLEY) ? FarmAreaResolver.getOwnerAt(pos) : null;
        return owner == null || owner.equals(player.getUUID());
    }

    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getPlayer() instanceof ServerPlayer player
                && !canModifyDecorationAt(player, level, event.getPos())) {
            event.setCanceled(true);
        }
    }
}

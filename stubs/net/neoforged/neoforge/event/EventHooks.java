// Stand-in for NeoForge's EventHooks: posts the placement events; true when a listener cancelled.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Entity and direction are dropped, unlike NeoForge's event, which carries the placing entity.
     */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot)).isCanceled();
    }

    public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> snapshots, Direction direction) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(snapshots)).isCanceled();
    }
}

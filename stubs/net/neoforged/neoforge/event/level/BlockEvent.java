// Stand-in for NeoForge's BlockEvent: a block is broken or placed (both cancellable).
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** The placed block: the state now at the snapshot's position. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(BlockSnapshot blockSnapshot) {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getLevel().getBlockState(blockSnapshot.getPos()));
        }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots) {
            // Only the first snapshot is kept, unlike NeoForge's event, which keeps the whole
            // list.
            super(blockSnapshots.getFirst());
        }
    }
}

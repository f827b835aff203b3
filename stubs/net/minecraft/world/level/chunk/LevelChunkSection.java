// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of a chunk, read from the level's blocks.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final BlockPos origin;

    LevelChunkSection(Level level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(origin.offset(x, y, z));
    }

    /** Whether some state of the section matches (the game asks its palette, so it may say true wrongly). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (int i = 0; i < 4096; i++) {
            if (predicate.test(getBlockState(i & 15, i >> 8, i >> 4 & 15))) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for Minecraft's LevelChunk: a loaded 16x16 column of a level, read through its sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    public static final int MIN_SECTION = -4;
    public static final int SECTIONS = 24;

    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Builds fresh views over the level on each call; Minecraft returns the chunk's stored
     * sections.
     */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];
        for (int i = 0; i < SECTIONS; i++) {
            sections[i] = new LevelChunkSection(level, pos.getWorldPosition().offset(0, getSectionYFromSectionIndex(i) << 4, 0));
        }
        return sections;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + MIN_SECTION;
    }
}

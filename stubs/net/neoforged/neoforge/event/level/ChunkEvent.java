// Stand-in for NeoForge's ChunkEvent: a chunk of a level was loaded or unloaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final LevelChunk chunk;

    protected ChunkEvent(LevelChunk chunk) {
        super(chunk.getLevel());
        this.chunk = chunk;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped here, unlike NeoForge's event, which exposes it.
         */
        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) {
            super(chunk);
        }
    }
}

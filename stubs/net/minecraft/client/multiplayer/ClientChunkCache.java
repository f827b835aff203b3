// Stand-in for Minecraft's ClientChunkCache: the chunks the server has sent to the client and not withdrawn.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ClientChunkCache {
    private final ClientLevel level;
    private final Set<ChunkPos> chunks = new HashSet<>();

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.contains(new ChunkPos(x, z));
    }

    /** A chunk arrived from the server, or the server told the client to forget it (NeoForge posts ChunkEvent.Unload). */
    public void update(ChunkPos pos, boolean loaded) {
        if (loaded) {
            chunks.add(pos);
        } else if (chunks.remove(pos)) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(new LevelChunk(level, pos)));
        }
    }
}

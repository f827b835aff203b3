// Stand-in for Minecraft's ClientChunkCache: the chunks the server has sent to the client and not withdrawn.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ClientChunkCache {
    private final Set<ChunkPos> chunks = new HashSet<>();

    public boolean hasChunk(int x, int z) {
        return chunks.contains(new ChunkPos(x, z));
    }

    /** A chunk arrived from the server, or the server told the client to forget it. */
    public void update(ChunkPos pos, boolean loaded) {
        if (loaded) {
            chunks.add(pos);
        } else {
            chunks.remove(pos);
        }
    }
}

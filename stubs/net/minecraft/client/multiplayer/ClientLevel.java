// Stand-in for Minecraft's ClientLevel: the local client's view of a level. It knows the blocks of the chunks the
// server sent it; here they are read from the integrated server's level of the same dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Level source = server == null ? null : server.getLevel(dimension());
        return source != null && chunkSource.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) ? source.getBlockState(pos)
                : Blocks.AIR.defaultBlockState();
    }
}

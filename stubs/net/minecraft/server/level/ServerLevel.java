// Stand-in for Minecraft's ServerLevel: a level of the stand-in server.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** One level tick: here every randomly ticking block gets one random tick (the game picks a few per chunk section). */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (BlockPos pos : List.copyOf(blocks.keySet())) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) {
                state.randomTick(this, pos, getRandom());
            }
        }
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }
}

// Stand-in for Minecraft's ServerPlayer: a player logged in to the stand-in server.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player (its client follows a change of level) and updates the chunks it watches. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().watchChunks(this, false);
            setLevel(level);
            Minecraft client = Minecraft.getInstance();
            if (client.player != null && client.player.getUUID().equals(getUUID())) {
                client.setLevel(new ClientLevel(level.dimension()));
            }
        }
        setPos(x, y, z);
        level.watchChunks(this, true);
    }

    /** Sent to the player's client, which shows it in the chat or over the hotbar. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.receive(message, actionBar);
    }
}

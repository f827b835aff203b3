// Stand-in for Minecraft's client: the one local player, its level, connection, mouse and hotbar text.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Options options = new Options();
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private ClientPacketListener connection;

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins the server as the given player: a client level of its dimension and a player that sees its state. */
    public void join(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(new Connection());
        level = new ClientLevel(serverPlayer.level().dimension());
        player = new LocalPlayer(level, serverPlayer);
    }

    public void leave() {
        player = null;
        level = null;
        connection = null;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}

// Stand-in for Minecraft's client: the local player, its level and connection, what it aims at, and a frame.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    /** What the player aims at (the game picks it from the camera each tick). */
    public HitResult hitResult;
    public final Gui gui = new Gui();
    public final Font font = new Font();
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
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setLevel(null);
        player = null;
        hitResult = null;
        connection = null;
    }

    /** Replaces the client level (another dimension, or none on leaving); the old one is unloaded. */
    public void setLevel(ClientLevel next) {
        if (level != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        level = next;
        if (player != null && next != null) {
            player.setLevel(next);
        }
    }

    /** One frame: the level from the player's eyes (stage after block entities), then the GUI, which it returns. */
    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics();
        if (player == null || level == null) {
            return graphics;
        }
        Vec3 eyes = new Vec3(player.position().x, player.position().y + 1.62, player.position().z);
        double range = options.getEffectiveRenderDistance() * 16;
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, new PoseStack(), new Camera(eyes),
                new Frustum(new AABB(eyes.x - range, eyes.y - range, eyes.z - range, eyes.x + range, eyes.y + range, eyes.z + range))));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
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

// Stand-in for Minecraft's server: one overworld, players logging in and out, ticks and the lifecycle
// events NeoForge posts around them.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final GameRules gameRules = new GameRules();
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.getPlayers().toArray(ServerPlayer[]::new)) {
            logout(player);
        }
        levels.values().forEach(ServerLevel::save);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void tickServer() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        levels.values().forEach(level -> level.tick(() -> true));
        // The count is raised after the levels tick, so they see the previous value; the game's
        // server raises it at the start of the tick.
        tickCount++;
        // Only the Post tick event is posted; NeoForge also posts ServerTickEvent.Pre before the
        // tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    /** Logs a player in to the overworld; the local client joins with it. */
    public ServerPlayer login() {
        ServerPlayer player = new ServerPlayer(this, overworld());
        playerList.getPlayers().add(player);
        Minecraft.getInstance().join(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.serverLevel().watchChunks(player, true);
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().watchChunks(player, false);
        playerList.getPlayers().remove(player);
        Minecraft.getInstance().leave();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** Adds the level of a dimension that a mod's data pack declares (kept across a restart). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        // The task always waits for the next tickServer call; the game's server runs it at once
        // when called on the server thread.
        tasks.add(task);
    }
}

// Stand-in for Minecraft's ServerLevel: a level of the stand-in server.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

public class ServerLevel extends Level {
    private static final int VIEW_DISTANCE = 2;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<ServerPlayer, Set<ChunkPos>> watched = new HashMap<>();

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

    /** The server refuses an entity that was already removed, or one whose EntityJoinLevelEvent was cancelled. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return !entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity)).isCanceled()
                && super.addFreshEntity(entity);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(new ChunkPos(x, z));
    }

    /** The chunk, loaded first (posting ChunkEvent.Load) when it is not loaded yet. */
    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null) {
            chunk = new LevelChunk(this, pos);
            chunks.put(pos, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, false));
        }
        return chunk;
    }

    /** Sends the player the chunks in view not sent yet (Sent) and withdraws the others, or all when it leaves (UnWatch). */
    public void watchChunks(ServerPlayer player, boolean watch) {
        Set<ChunkPos> sent = watched.computeIfAbsent(player, ignored -> new HashSet<>());
        ChunkPos center = new ChunkPos(player.blockPosition());
        for (ChunkPos pos : List.copyOf(sent)) {
            if (!watch || Math.max(Math.abs(pos.x - center.x), Math.abs(pos.z - center.z)) > VIEW_DISTANCE) {
                sent.remove(pos);
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, pos, this));
                toClient(player, pos, false);
            }
        }
        if (!watch) {
            watched.remove(player);
            return;
        }
        for (int x = center.x - VIEW_DISTANCE; x <= center.x + VIEW_DISTANCE; x++) {
            for (int z = center.z - VIEW_DISTANCE; z <= center.z + VIEW_DISTANCE; z++) {
                LevelChunk chunk = getChunk(x, z);
                if (sent.add(chunk.getPos())) {
                    toClient(player, chunk.getPos(), true);
                    NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(player, chunk, this));
                }
            }
        }
    }

    // The chunk data packet: the local client keeps the chunks it was sent.
    private static void toClient(ServerPlayer player, ChunkPos pos, boolean loaded) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && client.player != null && client.player.getUUID().equals(player.getUUID())) {
            client.level.getChunkSource().update(pos, loaded);
        }
    }

    /** Saves the level's data and unloads its chunks, as the server does when it stops. */
    public void save() {
        dataStorage.save();
        chunks.clear();
    }
}

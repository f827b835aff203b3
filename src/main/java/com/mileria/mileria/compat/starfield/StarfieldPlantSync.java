/*
 * Server side of plant syncing, which records for each chunk (keyed by dimension and chunk origin)
 * the players who were sent that chunk's entries. When a chunk is sent, a forget payload and then
 * one payload per stored entry go to that player. On unwatch a forget payload goes out, and
 * changed pushes single-root updates to the recorded players. Every payload carries the current
 * session UUID, which reset replaces.
 */
package com.mileria.mileria.compat.starfield;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class StarfieldPlantSync {
    /**
     * Replaced with a fresh random value by reset and stamped on every payload built here.
     */
    private static UUID session = UUID.randomUUID();
    private static final Map<GlobalPos, Set<ServerPlayer>> sentChunks = new HashMap<>();

    public record Payload(UUID session, ResourceLocation dimension, BlockPos root, boolean forgetChunk, CompoundTag entry) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(ResourceLocation.parse("mileria:starfield_plant"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = new StreamCodec<>() {
            @Override
            public Payload decode(RegistryFriendlyByteBuf buf) {
                // Fields are read in the same order encode writes them; changing one side alone
                // breaks the packet.
                return new Payload(buf.readUUID(), buf.readResourceLocation(), buf.readBlockPos(), buf.readBoolean(), buf.readNbt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Payload value) {
                buf.writeUUID(value.session);
                buf.writeResourceLocation(value.dimension);
                buf.writeBlockPos(value.root);
                buf.writeBoolean(value.forgetChunk);
                buf.writeNbt(value.entry);
            }
        };

        @Override
        public Type<Payload> type() {
            return TYPE;
        }
    }

    private StarfieldPlantSync() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        StarfieldInspectionSync.register(event);
        // The handler passes the packet's connection and the player's level so the client can
        // reject mismatched packets.
        event.registrar("1").playToClient(Payload.TYPE, Payload.CODEC,
            (payload, context) -> StarfieldPlantClient.receive(payload, context.connection(), context.player().level()));
    }

    public static UUID session() {
        return session;
    }

    /**
     * Clears chunk tracking, starts a new session and resets inspection sync.
     */
    public static void reset() {
        sentChunks.clear();
        session = UUID.randomUUID();
        StarfieldInspectionSync.reset();
    }

    /**
     * The player is removed from every chunk set, and then the sets left empty are dropped.
     */
    public static void logout(ServerPlayer player) {
        StarfieldInspectionSync.logout(player);
        sentChunks.values().forEach(players -> players.remove(player));
        sentChunks.values().removeIf(Set::isEmpty);
    }

    private static GlobalPos chunkKey(ServerLevel level, ChunkPos chunk) {
        return GlobalPos.of(level.dimension(), chunk.getWorldPosition());
    }

    public static void sent(ChunkWatchEvent.Sent event) {
        // The chunk is scanned before its entries are read from the store.
        if (!StarfieldCompat.isActive()) return;
        StarfieldCompat.scan(event.getLevel(), event.getChunk());
        GlobalPos key = chunkKey(event.getLevel(), event.getPos());
        sentChunks.computeIfAbsent(key, ignored -> new HashSet<>()).add(event.getPlayer());
        // The forget payload goes first, with the chunk origin as root, so the client drops stale
        // entries for the chunk before the current ones arrive.
        PacketDistributor.sendToPlayer(event.getPlayer(), new Payload(session, event.getLevel().dimension().location(), event.getPos().getWorldPosition(), true, new CompoundTag()));
        StarfieldPlantData.get(event.getLevel()).inChunk(event.getLevel(), event.getPos()).forEach((position, entry) -> PacketDistributor.sendToPlayer(event.getPlayer(), payload(event.getLevel(), position.pos(), Optional.of(entry))));
    }

    public static void unwatch(ChunkWatchEvent.UnWatch event) {
        var players = sentChunks.get(chunkKey(event.getLevel(), event.getPos()));
        if (players == null) return;
        // A forget payload is sent only when this player had been recorded for the chunk.
        if (players.remove(event.getPlayer())) PacketDistributor.sendToPlayer(event.getPlayer(), new Payload(session, event.getLevel().dimension().location(), event.getPos().getWorldPosition(), true, new CompoundTag()));
        if (players.isEmpty()) sentChunks.remove(chunkKey(event.getLevel(), event.getPos()));
    }

    /**
     * An empty Optional becomes an empty tag, which the client reads as a removal.
     */
    static Payload payload(ServerLevel level, BlockPos root, Optional<StarfieldPlantData.Entry> entry) {
        return new Payload(session, level.dimension().location(), root.immutable(), false,
            entry.map(StarfieldPlantData.Entry::encode).orElseGet(CompoundTag::new));
    }

    public static void changed(ServerLevel level, BlockPos root, Optional<StarfieldPlantData.Entry> entry) {
        // Only players recorded by sent receive updates; a change in a chunk nobody was sent
        // produces no packets.
        var players = sentChunks.get(chunkKey(level, new ChunkPos(root)));
        if (players == null) return;
        for (ServerPlayer player : players) PacketDistributor.sendToPlayer(player, payload(level, root, entry));
    }
}

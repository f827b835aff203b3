/*
 * Client-side store and lookup for plant sidecar entries sent by the server. Payloads that arrive
 * on the live connection for the loaded level go into one shared cache, which the stick renderer
 * and the magnifying-glass inspector read through get and forEachSticks. Every accessor binds the
 * cache to the current level and dimension before use, and clears it when no level is loaded. The
 * inspector hook limits how often it asks the server for reports and shows the cached report or a
 * waiting line. Logout and client level unload clear both the cache and the request limiter, while
 * a chunk unload forgets only that chunk.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.api.tools.magnifying.MagnifyingInspectable;
import com.mileria.mileria.client.gui.MagnifyingGlassOverlay;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StarfieldPlantClient {
    private static final StarfieldPlantCache CACHE = new StarfieldPlantCache();
    /**
     * Level in which lastRequest was recorded, so the limiter can start over when the player
     * changes level.
     */
    private static Object requestWorld;
    /**
     * Long.MIN_VALUE marks "no request sent yet", so the next inspection sends at once.
     */
    private static long lastRequest = Long.MIN_VALUE;

    private StarfieldPlantClient() {
    }

    public static void register() {
        // The handlers and the inspector are registered only when the compat is available;
        // otherwise none of them run.
        if (!StarfieldCompat.isAvailable()) return;
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(StarfieldSticksRenderer::render);
        bus.addListener(StarfieldPlantClient::logout);
        bus.addListener(StarfieldPlantClient::unload);
        bus.addListener(StarfieldPlantClient::unloadChunk);
        MagnifyingGlassOverlay.addInspector(StarfieldPlantClient::magnify);
    }

    public static void receive(StarfieldPlantSync.Payload payload, Connection connection, Level packetWorld) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel world = minecraft.level;
        // Packets are dropped unless they target the loaded level and arrive on the live
        // connection, so late packets from a previous world or server are ignored.
        if (world == null || world != packetWorld || minecraft.getConnection() == null || minecraft.getConnection().getConnection() != connection) return;
        CACHE.bind(world, world.dimension().location());
        // The cache is bound before this check, so a payload for another dimension still rebinds
        // the cache but changes no entry.
        if (!world.dimension().location().equals(payload.dimension())) return;
        // A forget payload carries the chunk's world origin as root, and new ChunkPos(root) turns
        // it back into that chunk.
        if (payload.forgetChunk()) {
            CACHE.forget(new ChunkPos(payload.root()));
            return;
        }
        // A null or empty entry tag means the root was removed and is passed as Optional.empty().
        // Otherwise Entry.decode runs, and it throws on malformed data.
        CACHE.apply(payload.session(), payload.dimension(), payload.root(), payload.entry() == null || payload.entry().isEmpty() ? Optional.empty() : Optional.of(StarfieldPlantData.Entry.decode(payload.entry())));
    }

    public static Optional<StarfieldPlantData.Entry> get(BlockPos root) {
        ClientLevel world = Minecraft.getInstance().level;
        // With no level loaded the cache is cleared instead of returning entries from a level that
        // is gone.
        if (world == null) {
            CACHE.clear();
            return Optional.empty();
        }
        CACHE.bind(world, world.dimension().location());
        return CACHE.get(root);
    }

    public static void forEachSticks(ChunkPos center, int radius, BiConsumer<BlockPos, StarfieldPlantData.Entry> render) {
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null) {
            CACHE.clear();
            return;
        }
        CACHE.bind(world, world.dimension().location());
        CACHE.forEachSticks(center, radius, render);
    }

    public static void receiveInspection(StarfieldInspectionSync.Response payload, Connection connection, Level packetWorld) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel world = minecraft.level;
        if (world == null || world != packetWorld || minecraft.getConnection() == null || minecraft.getConnection().getConnection() != connection) return;
        CACHE.bind(world, world.dimension().location());
        CACHE.applyInspection(payload.session(), payload.dimension(), payload.root(), payload.report(), world.getGameTime());
    }

    public static boolean matches(Level level, BlockPos pos, CompoundTag tag) {
        BlockPos root = BlockPos.of(tag.getLong("root"));
        return StarfieldInspection.matches(level, pos, get(root), tag);
    }

    public static Optional<MagnifyingInspectable> magnify(Level level, Player player, HitResult hit) {
        if (!CompatConfig.enableStarfield || !(hit instanceof BlockHitResult block)) return Optional.empty();
        BlockPos root = block.getBlockPos();
        BlockState state = level.getBlockState(root);
        // Two-block plants are keyed by their lower half, so a hit on the upper half is moved one
        // block down before the lookup.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) root = root.below();
        Optional<StarfieldPlantData.Entry> entry = get(root);
        if (entry.isEmpty()) return Optional.empty();
        // The lookup fails if the block at root no longer has the entry's form, so a stale cache
        // entry never makes a replaced block inspectable.
        if (!BuiltInRegistries.BLOCK.getKey(level.getBlockState(root).getBlock()).equals(entry.get().form())) return Optional.empty();
        long now = level.getGameTime();
        // On a level change the limiter resets, so the first look in the new level sends a request
        // right away.
        if (requestWorld != level) {
            requestWorld = level;
            lastRequest = Long.MIN_VALUE;
        }
        // Ask the server for a fresh report at most once every 10 ticks
        if (lastRequest == Long.MIN_VALUE || now < lastRequest || now - lastRequest >= 10) {
            // The now < lastRequest test sends again when game time went backwards. For example,
            // with lastRequest 500 and now 20, requests would otherwise stay blocked until tick
            // 510.
            PacketDistributor.sendToServer(new StarfieldInspectionSync.Request(level.dimension().location(), root, entry.get().plantingId()));
            lastRequest = now;
        }
        // The report is checked against the block that was actually hit, not the adjusted root, so
        // a report for another planting or state is hidden.
        Optional<CompoundTag> report = CACHE.inspection(root, now).filter(tag -> matches(level, block.getBlockPos(), tag));
        // The tooltip uses the report captured here; while no matching report exists it shows the
        // translatable waiting line.
        return Optional.of((tooltip, extended) -> tooltip.addAll(report.map(tag -> StarfieldInspection.tooltip(tag, extended)).orElseGet(() -> List.of(Component.translatable("mileria.starfield.waiting")))));
    }

    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CACHE.clear();
        requestWorld = null;
        lastRequest = Long.MIN_VALUE;
    }

    /**
     * Only a client-side level unload resets state; server levels unloading in the same process
     * are ignored.
     */
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide()) {
            CACHE.clear();
            requestWorld = null;
            lastRequest = Long.MIN_VALUE;
        }
    }

    public static void unloadChunk(ChunkEvent.Unload event) {
        // Only client chunks are forgotten; the server keeps its own per-chunk tracking in
        // StarfieldPlantSync.
        if (event.getLevel().isClientSide()) CACHE.forget(event.getChunk().getPos());
    }
}

/*
 * Carries magnifier inspection requests and replies between client and server. The client sends a
 * Request naming a dimension, a position and a planting id. The server throttles each player,
 * checks dimension, reach and the magnifier, and builds the report through
 * StarfieldCompat.inspection. It answers with a Response holding the plant session, the dimension,
 * the report's root and the report, which the client passes to
 * StarfieldPlantClient.receiveInspection. The requests map holds the last accepted tick per player
 * and is emptied by reset and by logout.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.common.registry.ModItems;

import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StarfieldInspectionSync {
  /**
   * Maps each player UUID to the server tick of their last accepted request. Rejected requests do
   * not update it.
   */
  private static final HashMap<UUID, Integer> requests = new HashMap<>();

  public record Request(
      ResourceLocation dimension, BlockPos pos, UUID planting)
      implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<Request>
        TYPE =
            new CustomPacketPayload.Type<>(
                ResourceLocation.parse(
                    "mileria:starfield_inspect"));
    public static final StreamCodec<RegistryFriendlyByteBuf,
        Request>
        CODEC =
        new StreamCodec<>() {
          @Override
          public Request decode(
              RegistryFriendlyByteBuf buf) {
            // The read order must mirror encode: dimension, then position, then planting id.
            return new Request(buf.readResourceLocation(),
                buf.readBlockPos(), buf.readUUID());
          }

          @Override
          public void encode(
              RegistryFriendlyByteBuf buf, Request value) {
            buf.writeResourceLocation(value.dimension);
            buf.writeBlockPos(value.pos);
            buf.writeUUID(value.planting);
          }
        };

    @Override
    public CustomPacketPayload.Type<Request>
        type() {
      return TYPE;
    }
  }

  public record Response(UUID session,
      ResourceLocation dimension, BlockPos root,
      CompoundTag report)
      implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<Response>
        TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.parse(
                "mileria:starfield_inspection"));
    public static final StreamCodec<RegistryFriendlyByteBuf,
        Response>
        CODEC =
        new StreamCodec<>() {
          @Override
          public Response decode(
              RegistryFriendlyByteBuf buf) {
            // The field order must mirror encode: session, dimension, root, then the NBT report.
            return new Response(buf.readUUID(),
                buf.readResourceLocation(), buf.readBlockPos(),
                buf.readNbt());
          }

          @Override
          public void encode(RegistryFriendlyByteBuf buf,
              Response value) {
            buf.writeUUID(value.session);
            buf.writeResourceLocation(value.dimension);
            buf.writeBlockPos(value.root);
            buf.writeNbt(value.report);
          }
        };

    @Override
    public CustomPacketPayload.Type<Response>
        type() {
      return TYPE;
    }
  }

  private StarfieldInspectionSync() {
  }

  public static void register(
      RegisterPayloadHandlersEvent event) {
    PayloadRegistrar registrar =
        event.registrar("1");
    registrar.playToServer(Request.TYPE, Request.CODEC,
        (payload, context) -> {
          if (context
              .player() instanceof ServerPlayer player) {
            // Throttle: the default of now minus 10 lets a first request through. For example,
            // after an accept at tick 100, a request at 105 is dropped silently and one at 110 is
            // accepted.
            int now = player.getServer().getTickCount();
            if (now
                - requests
                    .getOrDefault(player.getUUID(), now - 10)
                < 10)
              return;
            requests.put(player.getUUID(), now);
            // The response uses the report's "root" rather than the requested position, so a
            // request aimed at an upper half is answered for the plant's root.
            inspect(player, payload, true)
                .ifPresent(report -> PacketDistributor
                    .sendToPlayer(player, new Response(
                        StarfieldPlantSync.session(),
                        payload.dimension(),
                        BlockPos.of(report.getLong("root")),
                        report)));
          }
        });
    registrar.playToClient(Response.TYPE, Response.CODEC,
        (payload, context) -> StarfieldPlantClient.receiveInspection(
            payload, context.connection(),
            context.player().level()));
  }

  /**
   * The player must be alive, the chunk must be loaded, and the position must be within normal
   * interaction range with no extra margin.
   */
  public static boolean withinReach(
      ServerPlayer player, BlockPos pos) {
    return player.isAlive()
        && player.serverLevel().hasChunkAt(pos)
        && player.canInteractWithBlock(pos, 0);
  }

  public static Optional<CompoundTag> inspect(ServerPlayer player,
      Request request, boolean requireMagnifier) {
    // An empty result sends no response at all.
    if (!player.level().dimension().location()
        .equals(request.dimension)
        || !withinReach(player, request.pos)
        || (requireMagnifier && !holdsMagnifier(player)))
      return Optional.empty();
    // The report is kept only when its entry's plantingId equals the requested planting, so a
    // plant replaced at the same spot is not reported.
    return StarfieldCompat
        .inspection(player.serverLevel(), request.pos)
        .filter(tag -> tag.getCompound("entry")
            .getUUID("plantingId")
            .equals(request.planting));
  }

  /**
   * A reach-only variant with no dimension or magnifier check, used by the Jade server data
   * provider.
   */
  public static Optional<CompoundTag> inspect(
      ServerPlayer player, BlockPos pos) {
    if (!withinReach(player, pos))
      return Optional.empty();
    return StarfieldCompat.inspection(player.serverLevel(),
        pos);
  }

  private static boolean holdsMagnifier(ServerPlayer player) {
    // A magnifying glass in either hand counts, as does a head item whose custom data has
    // "magnifying" set to true.
    return player
        .getMainHandItem().is(ModItems.MAGNIFYING_GLASS.get())
        || player.getOffhandItem().is(ModItems.MAGNIFYING_GLASS.get())
        || player.getItemBySlot(EquipmentSlot.HEAD)
            .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .copyTag().getBoolean("magnifying");
  }

  static void reset() {
    requests.clear();
  }

  static void logout(ServerPlayer player) {
    requests.remove(player.getUUID());
  }
}

// Stand-in for NeoForge's PacketDistributor: encodes a payload with its codec, decodes it on the other side
// and runs the handler registered there (on the server: in its next tick, as the game handles packets on its thread).
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Needs an integrated server in the same process, where the sender is matched by the local
     * player's UUID and orElseThrow fails otherwise, unlike NeoForge, which sends the payload over
     * the connection.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.getUUID().equals(local.getUUID())).findFirst().orElseThrow();
        sender.getServer().execute(() -> deliver(payload, false, new IPayloadContext(sender, null)));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // A player other than the local one silently gets nothing here.
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
            deliver(payload, true, new IPayloadContext(minecraft.player, minecraft.getConnection().getConnection()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, IPayloadContext context) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id(), toClient);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buffer, payload);
        T received = ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buffer);
        ((IPayloadHandler<T>) registration.handler()).handle(received, context);
    }
}

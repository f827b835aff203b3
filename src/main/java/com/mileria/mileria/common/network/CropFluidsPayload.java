/*
 * Carries CropFluids' ordered list of fluid names, encoded as a UTF-8 string list, so the receiver
 * can compare it with its own. fromConfig builds the outgoing payload from the local list.
 * handleOnClient takes the received names and a disconnect callback, and on any difference logs
 * both lists and disconnects.
 */
package com.mileria.mileria.common.network;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.CropFluids;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CropFluidsPayload(List<String> names) implements CustomPacketPayload {
    public static final Type<CropFluidsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mileria", "crop_fluids"));
    public static final StreamCodec<ByteBuf, CropFluidsPayload> CODEC = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())
            .map(CropFluidsPayload::new, CropFluidsPayload::names);

    public static CropFluidsPayload fromConfig() {
        return new CropFluidsPayload(CropFluids.names());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(List<String> serverNames, Consumer<Component> disconnect) {
        List<String> clientNames = CropFluids.names();
        // List.equals compares element by element in order, so the same names in a different order
        // still count as a mismatch and disconnect.
        if (clientNames.equals(serverNames)) {
            return;
        }
        MileRia.LOGGER.error("fluidloggable_fluids mismatch, server: {}, client: {}", serverNames, clientNames);
        // Both lists go into the translatable message as arguments, server list first, so the
        // disconnect text can show each side.
        disconnect.accept(Component.translatable("mileria.disconnect.fluidloggable_fluids_mismatch",
                serverNames.toString(), clientNames.toString()));
    }
}

/*
 * Carries a seed-bag sorter step as a var-int. shouldCapture tells whether the player is sneaking
 * with a seed bag in the main hand. stepFromScroll turns a scroll amount into a step. handle
 * applies the step to the main-hand bag and shows the new sorter as an action-bar message.
 */
package com.mileria.mileria.common.network;

import com.mileria.mileria.common.item.SeedBagItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record SeedBagSorterPayload(int delta) implements CustomPacketPayload {
    public static final Type<SeedBagSorterPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mileria", "seed_bag_sorter"));

    public static final StreamCodec<ByteBuf, SeedBagSorterPayload> CODEC = ByteBufCodecs.VAR_INT.map(SeedBagSorterPayload::new, SeedBagSorterPayload::delta);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static boolean shouldCapture(Player player) {
        return player != null && player.isShiftKeyDown() && player.getMainHandItem().getItem() instanceof SeedBagItem;
    }

    public static int stepFromScroll(double scroll) {
        // A positive scroll gives -1 and a negative one gives 1; zero gives 0, which handle
        // ignores.
        return scroll > 0 ? -1 : scroll < 0 ? 1 : 0;
    }

    public static void handle(Player player, int delta) {
        ItemStack bag = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (bag.getItem() instanceof SeedBagItem && delta != 0) {
            // signum clamps the received value, so a delta of 5 still moves the sorter by exactly
            // one step; the held item is checked again here because the payload carries no item.
            SeedBagItem.changeSorter(bag, Integer.signum(delta));
            player.displayClientMessage(SeedBagItem.sorterMessage(bag), true);
        }
    }
}

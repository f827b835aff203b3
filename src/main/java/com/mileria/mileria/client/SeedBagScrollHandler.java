package com.mileria.mileria.client;

import com.mileria.mileria.common.network.SeedBagSorterPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns a scroll into a seed bag sorter step while the local player sneaks with a seed bag in the main
 * hand; the hotbar then does not move.
 */
public final class SeedBagScrollHandler {
    private SeedBagScrollHandler() {
    }

    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (!SeedBagSorterPayload.shouldCapture(Minecraft.getInstance().player)) {
            return;
        }
        int step = SeedBagSorterPayload.stepFromScroll(event.getScrollDeltaY());
        if (step != 0) {
            PacketDistributor.sendToServer(new SeedBagSorterPayload(step));
        }
        event.setCanceled(true);
    }
}

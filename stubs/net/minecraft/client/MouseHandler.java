// Stand-in for Minecraft's MouseHandler: a scroll first goes to NeoForge's input event, then to the hotbar.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onScroll(double scrollDelta) {
        if (minecraft.player == null) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(scrollDelta)).isCanceled()) {
            return;
        }
        minecraft.player.getInventory().swapPaint(scrollDelta);
    }
}

// Stand-in for Minecraft's in-game GUI: keeps the text last shown over the hotbar.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;

    public void receive(Component message, boolean actionBar) {
        if (actionBar) {
            overlayMessage = message;
        }
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}

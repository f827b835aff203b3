// Stand-in for Minecraft's Connection: the client's link to the server, which can be closed with a reason.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public class Connection {
    private Component disconnectReason;

    public void disconnect(Component reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
        }
    }

    public boolean isConnected() {
        return disconnectReason == null;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }
}

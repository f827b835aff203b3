// Stand-in for Minecraft's LocalPlayer: the client's player, seeing the inventory and sneaking state the
// server synchronises to it.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Player server;

    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getInventory());
        this.server = server;
        setUUID(server.getUUID());
    }

    @Override
    public boolean isShiftKeyDown() {
        return server.isShiftKeyDown();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.receive(message, actionBar);
    }
}

// Stand-in for Minecraft's LocalPlayer: the client's player, seeing the inventory, sneaking state and position
// the server synchronises to it.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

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
    public Vec3 position() {
        return server.position();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.receive(message, actionBar);
    }
}

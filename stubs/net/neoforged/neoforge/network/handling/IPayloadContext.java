// Stand-in for NeoForge's IPayloadContext: the receiving side's player and connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public record IPayloadContext(Player player, Connection connection) {
}

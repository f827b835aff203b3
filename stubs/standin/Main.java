// Stand-in for the game's launch: starts MileRia in the host, logs a player in and out, ticks, and stops.
package standin;

import com.mileria.mileria.MileRia;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        MinecraftServer server = Host.launch(MileRia.class);
        ServerPlayer player = server.login();
        System.out.println("[host] player " + player.getUUID() + " logged in");
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        System.out.println("[host] ticked " + server.getTickCount() + " times");
        server.logout(player);
        System.out.println("[host] player logged out");
        server.stop();
        System.out.println("[host] server stopped");
    }
}

// Stand-in for stardewcraft's PlayerDataManager: every player's data on the running server.
package com.stardew.craft.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PlayerDataManager {
    private static final PlayerDataManager INSTANCE = new PlayerDataManager();

    private final Map<UUID, PlayerStardewData> players = new HashMap<>();

    /** The manager, or null when no server runs. */
    public static PlayerDataManager get() {
        return ServerLifecycleHooks.getCurrentServer() == null ? null : INSTANCE;
    }

    public PlayerStardewData getData(UUID player) {
        return players.computeIfAbsent(player, ignored -> new PlayerStardewData());
    }

    public void savePlayerData(UUID player, PlayerStardewData data) {
        players.put(player, data);
    }

    public void removePlayerData(UUID player) {
        players.remove(player);
    }
}

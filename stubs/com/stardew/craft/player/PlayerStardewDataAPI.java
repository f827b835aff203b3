// Stand-in for stardewcraft's PlayerStardewDataAPI: gives a player skill experience.
package com.stardew.craft.player;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerStardewDataAPI {
    private PlayerStardewDataAPI() {
    }

    /** Adds the experience to the player's data; false when there is none to add or no server runs. */
    public static boolean addExperience(ServerPlayer player, SkillType skill, int amount) {
        PlayerDataManager manager = PlayerDataManager.get();
        if (manager == null || amount <= 0) {
            return false;
        }
        manager.getData(player.getUUID()).addExperience(skill, amount);
        return true;
    }
}

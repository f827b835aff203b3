// Stand-in for stardewcraft's PlayerStardewData: a player's experience in each skill.
package com.stardew.craft.player;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class PlayerStardewData {
    private final Map<SkillType, Integer> experience = new EnumMap<>(SkillType.class);

    public int getExperience(SkillType skill) {
        return experience.getOrDefault(skill, 0);
    }

    public void addExperience(SkillType skill, int amount) {
        experience.merge(skill, amount, Integer::sum);
    }

    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        experience.forEach((skill, amount) -> tag.putInt(skill.name().toLowerCase(Locale.ROOT), amount));
        return tag;
    }

    public static PlayerStardewData fromNBT(CompoundTag tag, UUID player, HolderLookup.Provider registries) {
        PlayerStardewData data = new PlayerStardewData();
        for (SkillType skill : SkillType.values()) {
            if (tag.contains(skill.name().toLowerCase(Locale.ROOT))) {
                data.experience.put(skill, tag.getInt(skill.name().toLowerCase(Locale.ROOT)));
            }
        }
        return data;
    }
}

// Stand-in for stardewcraft's SkillType.
package com.stardew.craft.player;

public enum SkillType {
    FARMING, FORAGING
}

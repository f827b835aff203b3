// Stand-in for Minecraft's sound events: the few the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's, these events are never registered.
 */
public final class SoundEvents {
    public static final SoundEvent WOOD_PLACE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.wood.place"));
    public static final SoundEvent METAL_PLACE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.metal.place"));
    public static final SoundEvent STONE_PLACE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.stone.place"));

    private SoundEvents() {
    }
}

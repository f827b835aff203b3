// Stand-in for Minecraft's LevelRenderer: the packed light at a position. The stand-in has no lighting: full bright.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }
}

// Stand-in for stardewcraft's TerrainSoils: which blocks are crop soil, and of what kind.
package com.stardew.craft.block.terrain;

import com.stardew.craft.block.utility.GardenPotBlock;

import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TerrainSoils {
    private TerrainSoils() {
    }

    public static boolean cropSupport(BlockState state) {
        return state.getBlock() instanceof Soil;
    }

    public static boolean sandy(BlockState state) {
        return state.getBlock() instanceof Soil soil && soil.sandy;
    }

    /** Infertile soil: crops on it advance only every third watered day. */
    public static boolean infertile(BlockState state) {
        return state.getBlock() instanceof Soil soil && soil.infertile;
    }

    /** Garden pots are watered by hand: sprinklers leave them. */
    public static boolean blocksSprinklers(BlockState state) {
        return state.getBlock() instanceof GardenPotBlock;
    }

    /** Tilled soil that crops are planted in; wet while its moisture is above 0. */
    public static class Soil extends FarmBlock {
        private final boolean sandy;
        private final boolean infertile;

        public Soil(boolean sandy, boolean infertile) {
            super(Properties.of());
            this.sandy = sandy;
            this.infertile = infertile;
        }
    }
}

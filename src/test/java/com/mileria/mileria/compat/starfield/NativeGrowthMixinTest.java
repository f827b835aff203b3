package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.*;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.manager.CropGrowthManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.FarmBlock;

import org.junit.jupiter.api.Test;

/** J8: a native crop's nights, as the crop mod runs them, with the genes of its planting. */
class NativeGrowthMixinTest {
    private static BlockPos plant(String soil, String crop, String stat, int x, int z) {
        BlockPos root = soil(x, z);
        valley.setBlock(root.below(), block(soil).defaultBlockState().setValue(FarmBlock.MOISTURE, 7), 3);
        // 99 lies above the stat's range (1..10) and counts as its maximum.
        Valley.plant(seed(crop, stat, 99, 10), root);
        return root;
    }

    private static boolean mature(BlockPos root) {
        return valley.getBlockState(root).getBlock() instanceof StardewCropBlock crop && crop.isMature(valley, root, valley.getBlockState(root));
    }

    @Test
    void genesSteerNativeDays() throws Exception {
        start();
        // Cactus phases 2, 2, 2, 3, 3 and regrowth 3: full growth makes them 1, 1, 1, 2, 2 and 2.
        BlockPos fast = plant("garden_pot", "cactus", "growth", 0, 0);
        BlockPos slow = plant("garden_pot", "cactus", "gain", 2, 0);
        // Parsnip phases 1, 1, 1, 1: infertile soil advances every third day, full strength recovers the others.
        BlockPos strong = plant("infertile_soil", "parsnip", "strength", 0, 2);
        BlockPos weak = plant("infertile_soil", "parsnip", "gain", 2, 2);
        days(4, fast, slow, strong, weak);
        assertTrue(mature(strong));
        assertFalse(mature(weak));
        days(3, fast, slow);
        assertTrue(mature(fast));
        assertFalse(mature(slow));
        use(ItemStack.EMPTY, fast);
        days(1, fast);
        assertFalse(mature(fast));
        days(1, fast);
        assertTrue(mature(fast));

        days(28 - 10);
        // Full resistance: a spring crop waits out the first 7 days of summer, then dies; mature giant roots wait too.
        BlockPos resistant = plant("tilled_soil", "parsnip", "resistance", 0, 4);
        BlockPos plain = plant("tilled_soil", "parsnip", "gain", 2, 4);
        BlockPos[] giant = new BlockPos[9];
        for (int i = 0; i < 9; i++) {
            giant[i] = plant("tilled_soil", "cauliflower", "resistance", 10 + i % 3, i / 3);
            CropGrowthManager.get(valley).getState(valley, giant[i]).phase = 5;
        }
        days(1, resistant, plain);
        assertTrue(valley.getBlockState(plain).isAir());
        for (BlockPos root : giant) {
            assertTrue(mature(root) && valley.getBlockState(root).is(block("cauliflower")));
        }
        days(6, resistant);
        assertFalse(valley.getBlockState(resistant).isAir());
        days(1, resistant);
        assertTrue(valley.getBlockState(resistant).isAir());
    }
}

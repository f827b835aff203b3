/*
 * Covers harvesting native crops that carry this mod's data: a player harvest with sticks, the
 * automated-harvest availability check and produce staging, and breeding on cross crop sticks
 * between native parents. All tests share the valley that start() brings up once, and the parsnip
 * block is looked up there for comparisons.
 */
package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.api.compat.ExternalHarvestSupport.Availability;
import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.core.FarmAreaResolver;
import com.stardew.craft.player.PlayerDataManager;
import com.stardew.craft.player.SkillType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StarfieldHarvestTest {
    private static StardewCropBlock parsnip;

    @BeforeAll
    static void begin() throws Exception {
        start();
        parsnip = (StardewCropBlock) block("parsnip");
    }

    private static int experience() {
        return PlayerDataManager.get().getData(player.getUUID()).getExperience(SkillType.FARMING);
    }

    /** The player's harvest of a native crop with sticks: the sticks stay, the experience follows. */
    @Test
    void playerHarvestKeepsTheSticks() {
        BlockPos crop = soil(1, 0);
        plant(seed("parsnip", "gain", 10, 10), crop);
        // Iron sticks are placed on the planted crop. After the harvest the block still holds the
        // iron variant and 8 farming experience is gained.
        use(CropStickVariant.toItem(CropStickVariant.IRON), crop);
        days(4, crop);
        int before = experience();
        use(ItemStack.EMPTY, crop);
        assertEquals(CropStickVariant.IRON, valley.getBlockState(crop).getValue(CropBlock.STICK_VARIANT));
        assertEquals(before + 8, experience());
    }

    @Test
    void automatedHarvestStagesTheProduceWithTheGenome() {
        BlockPos crop = soil(2, 3);
        plant(seed("parsnip", "gain", 10, 10), crop);
        List<ItemStack> output = new ArrayList<>();
        // An unripe crop is NOT_READY and the harvest API refuses it; after 4 days it is READY.
        assertEquals(Availability.NOT_READY, ExternalHarvestSupport.inspect(valley, crop));
        assertFalse(AgriApi.harvest(valley, crop, output::add));
        days(4, crop);
        assertEquals(Availability.READY, ExternalHarvestSupport.inspect(valley, crop));
        BlockPos forage = new BlockPos(3, 1, 3);
        valley.setBlock(forage, block("forage_leek").defaultBlockState(), 3);
        assertEquals(Availability.UNSUPPORTED, ExternalHarvestSupport.inspect(valley, forage));
        // A parsnip at the same position in the overworld is still UNSUPPORTED, so support depends
        // on the dimension as well as the block.
        server.overworld().setBlock(forage, parsnip.defaultBlockState(), 3);
        assertEquals(Availability.UNSUPPORTED, ExternalHarvestSupport.inspect(server.overworld(), forage));
        // An empty position above the forage is UNHANDLED.
        assertEquals(Availability.UNHANDLED, ExternalHarvestSupport.inspect(valley, forage.above()));

        // A harvest that leaves the crop mature is refused and gives nothing.
        assertTrue(StarfieldCompat.automation(valley, crop, output::add, out -> item("parsnip", 1)).isEmpty());
        assertTrue(output.isEmpty());
        // Captured while the crop still stands, before the harvest removes it.
        CompoundTag genome = entry(crop).genome();
        // The crop mod's own automated harvest gives a produce count of 2, stages a stack carrying
        // the genome into output, and leaves air.
        ItemStack produce = parsnip.tryHarvestByJunimo(valley, crop, valley.getBlockState(crop), 0, output::add);
        assertEquals(2, produce.getCount());
        assertEquals(genome, StarfieldGenomes.readSeed(output.getFirst(), id("parsnip")));
        assertTrue(valley.getBlockState(crop).isAir());
    }

    /** Cross crop sticks between native crops; the spread chance is 0.1, so it takes some ticks. */
    @Test
    void crossCropSticksBreedANativeChildFromAllowedParents() {
        BlockPos first = soil(-1, 2);
        BlockPos cross = soil(0, 2);
        BlockPos second = soil(1, 2);
        BlockPos neighbour = soil(-1, -2);
        BlockPos refused = soil(0, -2);
        // The parents carry gain 2 and 8, so each of the child's gain alleles must be one of those
        // and never the neighbour's 5.
        plant(seed("parsnip", "gain", 2, 2), first);
        plant(seed("parsnip", "gain", 8, 8), second);
        plant(seed("parsnip", "gain", 5, 5), neighbour);
        days(4, first, second, neighbour);
        // Native parents on another farm take no part.
        FarmAreaResolver.assign(UUID.randomUUID(), neighbour, neighbour);
        for (BlockPos sticks : new BlockPos[]{cross, refused}) {
            // The first use places sticks on the soil block below; the second, on those sticks,
            // turns them into cross sticks.
            use(CropStickVariant.toItem(CropStickVariant.IRON), sticks.below());
            use(CropStickVariant.toItem(CropStickVariant.IRON), sticks);
        }
        // At a spread chance of 0.1 this can take many ticks, so the loop runs up to 1000 and
        // stops once the cross becomes a parsnip.
        for (int tick = 0; tick < 1000 && !valley.getBlockState(cross).is(parsnip); tick++) {
            server.tickServer();
        }
        CompoundTag gain = entry(cross).genome().getCompound("genes").getCompound("gain");
        assertTrue(List.of(2, 8).containsAll(List.of(gain.getInt("dom"), gain.getInt("rec"))), gain.toString());
        assertEquals("iron", entry(cross).sticks());
        // The refused cross found no allowed parent and is still cross sticks.
        assertTrue(((CropBlockEntity) valley.getBlockEntity(refused)).isCrossCropSticks());
    }
}

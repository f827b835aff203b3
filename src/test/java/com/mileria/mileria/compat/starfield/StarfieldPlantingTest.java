/*
 * Plants, re-sticks, moves and breaks the crop mod's native crops through the shared player's
 * right-clicks in the Valley fixture, and checks the StarfieldPlantData entry kept for each crop's
 * root position. The config file, the game directory property and the test:oil fluid are all set
 * up before start(), so they are in place when the host launches. All tests share one level, one
 * player and one plant store, and each test works on soil positions that no other test uses.
 */
package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.common.block.CropFluids;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.registry.ModBlocks;
import com.mileria.mileria.common.registry.ModItems;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.manager.CropGrowthManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StarfieldPlantingTest {
    @BeforeAll
    static void begin() throws Exception {
        // Crop sticks here may also hold a configured extra fluid.
        Path config = Files.createDirectories(Files.createTempDirectory("planting").resolve("config"));
        Files.writeString(config.resolve("mileria-startup.toml"), "fluidloggable_fluids = [\"test:oil\"]\n");
        // The game directory is the temporary folder, so the file written above sits at
        // config/mileria-startup.toml under it.
        System.setProperty("standin.gameDir", config.getParent().toString());
        // The second test looks this fluid up again by the same id when it oil-logs a crop stick
        // block.
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.parse("test:oil"), new Fluid());
        start();
    }

    @Test
    void nativeSeedPlantingKeepsItsGenome() {
        BlockPos crop = soil(1, 0);
        ItemStack seed = seed("parsnip", "gain", 7, 3);
        assertEquals(InteractionResult.CONSUME, plant(seed, crop));
        StarfieldPlantData.Entry entry = entry(crop);
        assertEquals(id("parsnip"), entry.type());
        assertEquals(genome(seed), entry.genome());
        // The entry also stores a serialized seed stack; parsing it back must give the same genome
        // as the seed that was planted.
        assertEquals(genome(seed), genome(ItemStack.parseOptional(valley.registryAccess(), entry.seedTemplate())));
        // seed() builds four seeds, so three left means exactly one was used.
        assertEquals(3, seed.getCount());
        // A seed whose genome lacks a gene is refused before anything changes.
        CompoundTag tag = seed.get(DataComponents.CUSTOM_DATA).copyTag();
        tag.getCompound(StarfieldGenomes.SEED_KEY).getCompound("genome").getCompound("genes").remove("gain");
        // copyTag hands back a copy, so the edited tag only counts once it is set on the stack
        // again.
        seed.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        BlockPos bad = soil(-1, 0);
        assertEquals(InteractionResult.FAIL, plant(seed, bad));
        // The refusal leaves no block, uses no seed and stores no entry at that root.
        assertTrue(valley.getBlockState(bad).isAir());
        assertEquals(3, seed.getCount());
        assertTrue(StarfieldPlantData.get(valley).get(GlobalPos.of(valley.dimension(), bad)).isEmpty());
    }

    @Test
    void cropSticksGoOnNativeCropsAndNativeSeedsOnCropSticks() {
        BlockPos crop = soil(1, 1);
        plant(seed("parsnip", "gain", 1, 1), crop);
        ItemStack sticks = CropStickVariant.toItem(CropStickVariant.WOODEN);
        sticks.setCount(2);
        // Sticks go onto the planted crop itself, and the held pair drops to one.
        assertEquals(InteractionResult.SUCCESS, use(sticks, crop));
        assertEquals("wooden", entry(crop).sticks());
        assertEquals(1, sticks.getCount());
        // A crop that already has sticks refuses a second set.
        assertEquals(InteractionResult.FAIL, use(sticks, crop));
        player.setShiftKeyDown(true);
        // Sneaking with an empty hand takes the sticks off: the entry's sticks become empty and
        // one stick item lands in the inventory.
        assertEquals(InteractionResult.SUCCESS, use(ItemStack.EMPTY, crop));
        player.setShiftKeyDown(false);
        assertEquals("", entry(crop).sticks());
        assertEquals(1, player.getInventory().countItem(sticks.getItem()));

        BlockPos other = soil(-1, 1);
        // Clicking the soil below with the last stick places a bare crop stick block at other, as
        // the checks that follow show.
        use(sticks, other.below());
        // Out of season: the native crop cannot be planted, so the crop sticks and the seeds are put back.
        assertEquals(InteractionResult.FAIL, use(seed("blueberry", "gain", 1, 1), other));
        assertTrue(valley.getBlockEntity(other) instanceof CropBlockEntity empty && empty.hasCropSticks() && !empty.hasPlant());
        // All four seeds of the refused stack are still in hand.
        assertEquals(4, player.getMainHandItem().getCount());
        BlockState dry = valley.getBlockState(other);
        // With the crop stick block logged with the configured test:oil, even the in-season
        // parsnip is refused; the dry state is put back afterwards.
        valley.setBlock(other, CropFluids.withFluid(dry, BuiltInRegistries.FLUID.get(ResourceLocation.parse("test:oil"))), 3);
        assertEquals(InteractionResult.FAIL, use(seed("parsnip", "gain", 1, 1), other));
        valley.setBlock(other, dry, 3);
        ItemStack seed = seed("parsnip", "growth", 5, 6);
        // On dry sticks the parsnip takes: the block becomes the parsnip crop, the entry keeps the
        // wooden sticks and the seed's genome, and one of the four seeds is used.
        assertEquals(InteractionResult.SUCCESS, use(seed, other));
        assertEquals(block("parsnip"), valley.getBlockState(other).getBlock());
        assertEquals("wooden", entry(other).sticks());
        assertEquals(genome(seed), entry(other).genome());
        assertEquals(3, seed.getCount());
    }

    @Test
    void trowelMovesANativeCropWithItsGrowthAndEntry() {
        BlockPos from = soil(2, -1);
        BlockPos to = soil(-2, -1);
        plant(seed("parsnip", "gain", 9, 9), from);
        // Two watered days pass so that the crop has grown before it is moved.
        days(2, from);
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(valley).getState(valley, from);
        StarfieldPlantData.Entry entry = entry(from);
        ItemStack trowel = new ItemStack(ModItems.TROWEL.get());
        assertEquals(InteractionResult.SUCCESS, use(trowel, from));
        assertTrue(valley.getBlockState(from).isAir());
        // No soil was laid at (0, 0, -2), so placing fails there and the trowel still holds the
        // crop for the next click.
        assertEquals(InteractionResult.FAIL, use(trowel, new BlockPos(0, 0, -2)));
        assertEquals(InteractionResult.SUCCESS, use(trowel, to.below()));
        // The placed block keeps the age the crop had reached, and its growth phase and day in
        // phase match the source, compared together as one string.
        assertEquals(block("parsnip").defaultBlockState().setValue(StardewCropBlock.AGE, 1), valley.getBlockState(to));
        CropGrowthManager.CropGrowthState moved = CropGrowthManager.get(valley).getState(valley, to);
        assertEquals(growth.phase + "/" + growth.dayInPhase, moved.phase + "/" + moved.dayInPhase);
        // The plant data entry moves with the crop unchanged.
        assertEquals(entry, entry(to));

        BlockPos wild = soil(0, 4);
        BlockPos there = soil(-2, 2);
        plant(seed("spring_wild_seed_crop", "gain", 10, 10), wild);
        // Seven is the sum of this crop's registered phase days, 1 + 2 + 2 + 2; the trowel must
        // then move whatever block state it has reached, together with its entry.
        days(7, wild);
        BlockState forage = valley.getBlockState(wild);
        StarfieldPlantData.Entry form = entry(wild);
        assertEquals(InteractionResult.SUCCESS, use(trowel, wild));
        assertEquals(InteractionResult.SUCCESS, use(trowel, there.below()));
        assertEquals(forage, valley.getBlockState(there));
        assertEquals(form, entry(there));
    }

    @Test
    void breakingANativeCropWithSticksDropsThemUnlessCreative() {
        BlockPos crop = soil(0, 1);
        BlockPos creative = soil(0, -1);
        ItemStack iron = CropStickVariant.toItem(CropStickVariant.IRON);
        for (BlockPos pos : new BlockPos[]{crop, creative}) {
            plant(seed("parsnip", "gain", 1, 1), pos);
            // A fresh copy is used each time, because placing sticks takes one from the held
            // stack.
            use(iron.copy(), pos);
        }
        int entities = valley.getEntities().size();
        // In survival exactly one entity appears, and the newest entity is the iron stick item.
        player.gameMode.destroyBlock(crop);
        assertEquals(entities + 1, valley.getEntities().size());
        assertTrue(((ItemEntity) valley.getEntities().getLast()).getItem().is(iron.getItem()));
        player.setCreative(true);
        // In creative the block is removed but nothing drops, so the entity count stays at the
        // earlier count plus one.
        player.gameMode.destroyBlock(creative);
        player.setCreative(false);
        assertTrue(valley.getBlockState(creative).isAir());
        assertEquals(entities + 1, valley.getEntities().size());
    }

    @Test
    void seedAnalyzerTakesOneNativeSeedWithItsGenome() {
        BlockPos analyzer = new BlockPos(1, 1, 2);
        valley.setBlock(analyzer, ModBlocks.SEED_ANALYZER.get().defaultBlockState(), 3);
        ItemStack seed = seed("parsnip", "strength", 4, 6);
        player.setShiftKeyDown(true);
        // Sneaking inserts a single seed, and a second insert fails while one is held, so four
        // seeds become three.
        assertEquals(InteractionResult.SUCCESS, use(seed, analyzer));
        assertEquals(InteractionResult.FAIL, use(seed, analyzer));
        player.setShiftKeyDown(false);
        assertEquals(3, seed.getCount());
        CompoundTag saved = valley.getBlockEntity(analyzer).saveWithFullMetadata(valley.registryAccess());
        // The analyzer saves its seed under "seed"; parsing that stack back gives the original
        // genome.
        assertEquals(genome(seed), genome(ItemStack.parseOptional(valley.registryAccess(), saved.getCompound("seed"))));
    }
}

/*
 * Exercises the native crop mod's own harvest, seed maker, forage, growth-state and giant-crop
 * paths with this mod's hooks applied, in the shared valley that start() brings up once for the
 * class. An event listener reads a static flag, and while the flag is set it stops item entities
 * from joining the level. This checks that a harvest or giant conversion whose drops cannot be
 * placed changes nothing. Each test sets the flag just around the step it targets and clears it
 * afterwards, and picked-up drops are discarded so later lookups see only new ones.
 */
package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.registry.ModItems;
import com.stardew.craft.block.nature.ForageBlock;
import com.stardew.craft.manager.CropGrowthManager;
import com.stardew.craft.player.PlayerDataManager;
import com.stardew.craft.player.SkillType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The native crop mod's own paths with the mixins applied: harvests (J6), giants (J9), seed maker (J11), forms (J12, J13). */
class NativeCropMixinTest {
    /**
     * While true, the listener cancels every item entity joining a level.
     */
    private static boolean refuseItems;

    @BeforeAll
    static void begin() throws Exception {
        start();
        // Another mod keeping item entities out of the level makes a harvest fail when it publishes its drops.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> event.setCanceled(refuseItems && event.getEntity() instanceof ItemEntity));
    }

    /**
     * Reads the test player's experience in one skill from the crop mod's player data.
     */
    private static int experience(SkillType skill) {
        return PlayerDataManager.get().getData(player.getUUID()).getExperience(skill);
    }

    /** The stacks of the item lying in the valley, picked up. */
    private static List<ItemStack> pickUp(Item item) {
        // Each matching drop is collected and then discarded, so a later pickUp cannot count it
        // again.
        List<ItemStack> stacks = new ArrayList<>();
        valley.getEntities().forEach(entity -> {
            if (entity instanceof ItemEntity drop && drop.getItem().is(item)) {
                stacks.add(drop.getItem());
                drop.discard();
            }
        });
        return stacks;
    }

    @Test
    void harvestGivesProduceWithTheGenomeWhoseSeedsInheritIt() {
        BlockPos crop = soil(4, 0);
        ItemStack seed = seed("parsnip", "gain", 10, 10);
        plant(seed, crop);
        days(4, crop);
        // With drops refused the harvest fails: the mature parsnip stays and no farming experience
        // is granted.
        refuseItems = true;
        use(ItemStack.EMPTY, crop);
        refuseItems = false;
        assertTrue(valley.getBlockState(crop).is(block("parsnip")));
        assertEquals(0, experience(SkillType.FARMING));
        // The real harvest then gives two produce with the seed's genome and grants 8 farming
        // experience.
        use(ItemStack.EMPTY, crop);
        ItemStack produce = pickUp(item("parsnip", 1).getItem()).getFirst();
        assertEquals(2, produce.getCount());
        assertEquals(genome(seed), StarfieldGenomes.readSeed(produce, id("parsnip")));
        assertEquals(8, experience(SkillType.FARMING));

        BlockPos maker = new BlockPos(4, 1, 4);
        valley.setBlock(maker, block("seed_maker").defaultBlockState(), 3);
        // A single produce whose custom data claims another crop type; the seed maker refuses it
        // and the count stays 1.
        ItemStack forged = produce.copyWithCount(1);
        CompoundTag tag = forged.get(DataComponents.CUSTOM_DATA).copyTag();
        tag.getCompound(StarfieldGenomes.PRODUCE_KEY).putString("type", "stardewcraft:cauliflower");
        forged.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        use(forged, maker);
        assertEquals(1, forged.getCount());
        // Feeding the real produce and then using an empty hand collects two seeds that keep the
        // original genome.
        use(produce, maker);
        use(ItemStack.EMPTY, maker);
        ItemStack seeds = player.getInventory().items.stream().filter(stack -> stack.is(seed.getItem())).findFirst().orElseThrow();
        assertEquals(2, seeds.getCount());
        assertEquals(genome(seed), genome(seeds));
    }

    @Test
    void wildSeedFormTakesTheEntryAndPickingDetachesIt() {
        BlockPos crop = soil(0, 4);
        BlockPos other = soil(2, 4);
        ItemStack seeds = seed("spring_wild_seed_crop", "gain", 10, 10);
        plant(seeds, crop);
        plant(seeds, other);
        // After 7 days each wild seed crop has turned into a forage block, and its entry stores
        // that block's id as its form while keeping the genome.
        days(7, crop, other);
        BlockState forage = valley.getBlockState(crop);
        assertEquals(BuiltInRegistries.BLOCK.getKey(forage.getBlock()), entry(crop).form());
        assertEquals(genome(seeds), entry(crop).genome());

        // The clipper leaves the forage block unchanged.
        use(new ItemStack(ModItems.CLIPPER.get()), crop);
        assertEquals(forage, valley.getBlockState(crop));
        int foraging = experience(SkillType.FORAGING);
        // Picking by hand gives two items carrying the genome, grants 7 foraging experience and
        // removes the entry; breaking the other forage removes its entry as well.
        use(ItemStack.EMPTY, crop);
        ItemStack picked = pickUp(BuiltInRegistries.ITEM.get(((ForageBlock) forage.getBlock()).item())).getFirst();
        assertEquals(2, picked.getCount());
        assertEquals(genome(seeds), StarfieldGenomes.readSeed(picked, id("spring_wild_seed_crop")));
        assertEquals(foraging + 7, experience(SkillType.FORAGING));
        assertThrows(NoSuchElementException.class, () -> entry(crop));
        player.gameMode.destroyBlock(other);
        assertThrows(NoSuchElementException.class, () -> entry(other));
    }

    @Test
    void growthRestoredInTheSameTickBringsTheEntryBack() {
        BlockPos crop = soil(0, 8);
        plant(seed("parsnip", "growth", 4, 4), crop);
        StarfieldPlantData.Entry entry = entry(crop);
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(valley).getState(valley, crop);
        BlockState state = valley.getBlockState(crop);
        // Removing the block drops the entry; putting the same state back and restoring the saved
        // growth state in the same tick must bring back an equal entry.
        valley.setBlock(crop, Blocks.AIR.defaultBlockState(), 3);
        assertThrows(NoSuchElementException.class, () -> entry(crop));
        valley.setBlock(crop, state, 3);
        CropGrowthManager.get(valley).restoreGrowthState(valley, crop, growth);
        assertEquals(entry, entry(crop));
    }

    @Test
    void giantOverSticksDropsThemOnceAndAFailureRollsBack() {
        ItemStack seeds = seed("cauliflower", "growth", 10, 10);
        // Nine seeds for a 3x3 square, each planted with wooden sticks.
        seeds.setCount(9);
        BlockPos[] crops = new BlockPos[9];
        for (int i = 0; i < 9; i++) {
            // i % 3 gives the x offset and i / 3 the z offset, both -3..-1; for example i = 5
            // lands on (-1, -2).
            crops[i] = soil(-3 + i % 3, -3 + i / 3);
            plant(seeds, crops[i]);
            use(CropStickVariant.toItem(CropStickVariant.WOODEN), crops[i]);
        }
        // Full growth: phases 1, 2, 4, 4, 1 take 7 days; on the 7th night the square turns giant.
        days(6, crops);
        // Drops are refused on the night the square would turn giant, so the conversion rolls back
        // and each cauliflower keeps its sticks.
        refuseItems = true;
        days(1, crops);
        refuseItems = false;
        for (BlockPos crop : crops) {
            assertTrue(valley.getBlockState(crop).is(block("cauliflower")));
            assertEquals("wooden", entry(crop).sticks());
        }
        // The next night the conversion succeeds, and the nine wooden sticks are dropped once
        // each, summing to 9.
        days(1, crops);
        server.tickServer();
        assertTrue(valley.getBlockState(crops[0]).is(block("giant_cauliflower")));
        assertEquals(9, pickUp(CropStickVariant.toItem(CropStickVariant.WOODEN).getItem()).stream().mapToInt(ItemStack::getCount).sum());
    }
}

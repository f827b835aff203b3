/*
 * Drives the area harvester's per-block entry point over three kinds of block in the shared valley
 * set up by the Valley helpers. The blocks are a native crop planted with a genome, a crop of this
 * mod carrying a weed, and an unrelated block with an age property. The Harvester record serves as
 * the harvest context and appends every collected stack to its list. Each step can then pop and
 * inspect what was produced, and a refused harvest leaves the list untouched.
 */
package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.crop.AgriGrowthStage;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.api.plant.AgriWeed;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.item.AgriSeedItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

import plus.dragons.createintegratedfarming.api.harvester.AreaHarvestContext;
import plus.dragons.createintegratedfarming.common.farming.harvest.StandardAreaHarvests;

/** J24: Create Integrated Farming's area harvester (StandardAreaHarvestsMixin) on native crops, mod crops and others. */
class AreaHarvestTest {
    private record Harvester(Level level, List<ItemStack> items) implements AreaHarvestContext {
        @Override
        public void collect(ItemStack stack) {
            items.add(stack);
        }
    }

    /**
     * Reads the block state afresh on each call, so every check sees the block as earlier steps
     * left it.
     */
    private static boolean harvest(Harvester harvester, BlockPos pos) {
        return StandardAreaHarvests.harvest(harvester, pos, valley.getBlockState(pos));
    }

    @Test
    void harvesterTakesModCropsThroughTheModAndLeavesOtherBlocks() throws Exception {
        start();
        Harvester harvester = new Harvester(valley, new ArrayList<>());
        ItemStack seeds = seed("parsnip", "gain", 10, 10);
        BlockPos ripe = soil(0, 0);
        plant(seeds, ripe);
        // Four days ripen the first parsnip; the second is planted only after those days and so is
        // still young.
        days(4, ripe);
        BlockPos young = soil(2, 0);
        plant(seeds, young);
        // An unripe native crop is refused and nothing is collected.
        assertFalse(harvest(harvester, young));
        assertTrue(harvester.items().isEmpty());
        // The ripe crop is taken whole, leaving air, and its produce of two carries the genome of
        // the seed it grew from.
        assertTrue(harvest(harvester, ripe));
        assertTrue(valley.getBlockState(ripe).isAir());
        ItemStack produce = harvester.items().removeFirst();
        assertEquals(2, produce.getCount());
        assertEquals(genome(seeds), StarfieldGenomes.readSeed(produce, id("parsnip")));

        // A plant of this mod registered at runtime; its seed is planted on wooden sticks over
        // farmland below.
        AgriPlant alpha = Registry.register(AgriApi.getPlantRegistry().orElseThrow(), ResourceLocation.parse("mileria:alpha"),
                new AgriPlant.Builder().stages(2, 4).harvest(0).chances(1.0, 0.0, 1.0).build());
        BlockPos farmland = new BlockPos(4, 0, 0);
        valley.setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), 3);
        use(CropStickVariant.toItem(CropStickVariant.WOODEN), farmland);
        use(AgriSeedItem.toStack(alpha), farmland.above());
        server.tickServer();
        CropBlockEntity crop = (CropBlockEntity) valley.getBlockEntity(farmland.above());
        // The weed's growth stage is set to index 2, so the harvest below can be seen to reset
        // both the weed and the plant to index 0.
        crop.setWeed("mileria:weed", new AgriWeed(3));
        crop.setWeedGrowthStage(new AgriGrowthStage(2, 3));
        assertTrue(harvest(harvester, crop.getBlockPos()));
        // The first collected stack is a seed of the registered species.
        assertEquals(alpha.getId(), AgriSeedItem.getSpecies(harvester.items().removeFirst()));
        assertEquals(0, crop.getWeedGrowthStage().index());
        assertEquals(0, crop.getGrowthStage().index());

        // Any other block goes to the harvester's own rule: a mature age-3 block gives its drops and starts again.
        Block berry = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("test:berry"), new Block(Block.Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(BlockStateProperties.AGE_3);
            }
        });
        BlockPos bush = new BlockPos(6, 1, 0);
        // Age 3 is the highest value of that property, so the harvester counts the bush as mature.
        valley.setBlock(bush, berry.defaultBlockState().setValue(BlockStateProperties.AGE_3, 3), 3);
        assertTrue(harvest(harvester, bush));
        // After harvesting, the harvester sets the age back to 0 instead of removing the block.
        assertEquals(0, valley.getBlockState(bush).getValue(BlockStateProperties.AGE_3));
    }
}

package com.mileria.mileria.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.api.genetic.AgriGenePair;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.genetic.AgriMutation;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.api.stat.AgriStatRegistry;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.item.AgriSeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class CropSticksTest {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;
    private static AgriPlant alpha;
    private static AgriPlant beta;
    private static AgriPlant delta;

    @BeforeAll
    static void start() throws Exception {
        server = Host.launch(MileRia.class);
        level = server.overworld();
        player = server.login();
        alpha = plant("alpha");
        beta = plant("beta");
        delta = plant("delta");
        plant("gamma");
        Registry.register(AgriApi.getMutationRegistry().orElseThrow(), id("gamma"), new AgriMutation(id("gamma"), id("beta"), id("alpha"), 1.0));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mileria", path);
    }

    /** Grows a stage on every growth tick and always takes part in breeding. */
    private static AgriPlant plant(String path) {
        return Registry.register(AgriApi.getPlantRegistry().orElseThrow(), id(path),
                new AgriPlant.Builder().stages(2, 4).harvest(0).chances(1.0, 0.0, 1.0).build());
    }

    private static void use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Crop sticks placed by a player on farmland, from the given x on the row z. */
    private static CropBlockEntity sticks(int x, int z) {
        BlockPos soil = new BlockPos(x, 63, z);
        level.setBlock(soil, Blocks.FARMLAND.defaultBlockState(), 3);
        use(CropStickVariant.toItem(CropStickVariant.WOODEN), soil);
        return (CropBlockEntity) level.getBlockEntity(soil.above());
    }

    private static ItemStack seed(AgriPlant plant, int growth) {
        AgriGenome genome = AgriGenome.baseline(plant.getId().toString());
        List<AgriGenePair<Integer>> stats = new ArrayList<>(genome.getStatGenes());
        stats.set(0, new AgriGenePair<>(stats.getFirst().getGene(), stats.getFirst().getGene().getAllele(growth)));
        return AgriSeedItem.toStack(plant, new AgriGenome(genome.getSpeciesGene(), stats));
    }

    @Test
    void crossCropSticksBreedAMutationOfTheModCropsBesideThem() {
        CropBlockEntity first = sticks(0, 0);
        CropBlockEntity cross = sticks(1, 0);
        CropBlockEntity second = sticks(2, 0);
        use(seed(alpha, 3), first.getBlockPos());
        use(seed(beta, 8), second.getBlockPos());
        assertEquals("mileria:alpha", first.getPlantId());
        assertFalse(first.canBeHarvested());
        // Refused: two species without a mutation give no child.
        CropBlockEntity refused = sticks(1, 2);
        use(seed(alpha, 1), sticks(0, 2).getBlockPos());
        use(seed(delta, 1), sticks(2, 2).getBlockPos());
        server.tickServer();
        assertTrue(first.canBeHarvested() && second.canBeHarvested());

        ItemStack sticks = CropStickVariant.toItem(CropStickVariant.WOODEN);
        use(sticks, cross.getBlockPos());
        assertTrue(cross.isCrossCropSticks());
        assertTrue(sticks.isEmpty());
        use(CropStickVariant.toItem(CropStickVariant.WOODEN), refused.getBlockPos());
        server.tickServer();
        assertEquals("mileria:gamma", cross.getPlantId());
        assertFalse(cross.isCrossCropSticks());
        AgriGenePair<Integer> growth = cross.getGenome().getStatGene(AgriStatRegistry.getInstance().growthStat());
        assertEquals(Set.of(3, 8), Set.of(growth.getDominant().trait(), growth.getRecessive().trait()));
        assertTrue(refused.isCrossCropSticks() && !refused.hasPlant());

        CropBlockEntity loaded = new CropBlockEntity(cross.getBlockPos(), cross.getBlockState());
        loaded.loadWithComponents(cross.saveWithFullMetadata(level.registryAccess()), level.registryAccess());
        assertEquals(cross.saveWithFullMetadata(level.registryAccess()), loaded.saveWithFullMetadata(level.registryAccess()));
    }

    @Test
    void matureModCropIsHarvestedThroughTheApi() {
        CropBlockEntity crop = sticks(0, 5);
        use(AgriSeedItem.toStack(alpha), crop.getBlockPos());
        List<ItemStack> drops = new ArrayList<>();
        assertFalse(AgriApi.harvest(level, crop.getBlockPos(), drops::add));
        server.tickServer();
        assertTrue(AgriApi.harvest(level, crop.getBlockPos(), drops::add));
        assertEquals(1, drops.size());
        assertEquals("mileria:alpha", AgriSeedItem.getGenome(drops.getFirst()).orElseThrow().getSpeciesGene().getTrait());
        assertEquals(0, crop.getGrowthStage().index());

        // A provider claiming the position decides instead of the crop.
        server.tickServer();
        ExternalHarvestSupport.register(new ExternalHarvestSupport.Provider() {
            @Override
            public ExternalHarvestSupport.Availability inspect(Level at, BlockPos position) {
                return position.equals(crop.getBlockPos()) ? ExternalHarvestSupport.Availability.UNSUPPORTED : ExternalHarvestSupport.Availability.UNHANDLED;
            }

            @Override
            public ExternalHarvestSupport.Result harvest(Level at, BlockPos position, Consumer<ItemStack> output) {
                return position.equals(crop.getBlockPos()) ? ExternalHarvestSupport.Result.REJECTED : ExternalHarvestSupport.Result.UNHANDLED;
            }
        });
        assertFalse(AgriApi.harvest(level, crop.getBlockPos(), drops::add));
        assertTrue(crop.canBeHarvested());
    }
}

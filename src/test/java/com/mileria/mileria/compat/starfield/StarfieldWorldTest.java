/*
 * Checks the world-side behaviour of Starfield compatibility in the Valley fixture: the catalog of
 * native crop species and its diagnostics, how irrigation treats native soil and crops, the
 * magnifying-glass inspection report, the client's copy of plant entries, and saving and loading
 * of plant data. @BeforeAll registers one faulty native crop before start(), so the catalog
 * already sees it at launch.
 */
package com.mileria.mileria.compat.starfield;

import static com.mileria.mileria.compat.starfield.Valley.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.api.compat.ExternalIrrigationSupport;
import com.mileria.mileria.api.compat.ExternalIrrigationSupport.Result;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.registry.ModItems;
import com.stardew.craft.api.v1.agriculture.StardewCropData;
import com.stardew.craft.block.crop.StardewCropBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StarfieldWorldTest {
    @BeforeAll
    static void begin() throws Exception {
        // A native crop without a seed item.
        Registry.register(BuiltInRegistries.BLOCK, id("broken"), new StardewCropBlock(new StardewCropData(List.of("spring"),
                List.of(1), -1, 1, id("grab"), id("parsnip"), id("broken_seeds"))));
        start();
    }

    @Test
    void readyWithTheCatalogOfValidNativeCrops() {
        assertEquals(StarfieldCompat.Status.READY, StarfieldCompat.status());
        // The expected order is alphabetical by path, not the order in which StardewCraft
        // registers the crops, and broken is absent.
        assertEquals(List.of("blueberry", "cactus", "cauliflower", "corn", "parsnip", "spring_wild_seed_crop", "wheat"),
                StarfieldCompat.species().stream().map(species -> species.id().getPath()).toList());
        assertEquals(List.of("stardewcraft:broken: Expected exactly one native seed, found 0"), StarfieldCompat.diagnostics());
    }

    @Test
    void irrigationMoistensNativeSoilAndPassesNativeCropsOn() {
        BlockPos crop = soil(-3, 0);
        plant(seed("parsnip", "gain", 1, 1), crop);
        BlockState dry = valley.getBlockState(crop.below()).setValue(FarmBlock.MOISTURE, 0);
        valley.setBlock(crop.below(), dry, 3);
        // Dry native soil is wetted to moisture 7, and STOP is returned.
        assertEquals(Result.STOP, ExternalIrrigationSupport.irrigate(valley, crop.below(), dry));
        assertEquals(7, valley.getBlockState(crop.below()).getValue(FarmBlock.MOISTURE));
        // A native crop is passed on with CONTINUE.
        assertEquals(Result.CONTINUE, ExternalIrrigationSupport.irrigate(valley, crop, valley.getBlockState(crop)));
        // The state argument decides the result: a vanilla farmland state at the crop's position
        // gives UNHANDLED.
        assertEquals(Result.UNHANDLED, ExternalIrrigationSupport.irrigate(valley, crop, Blocks.FARMLAND.defaultBlockState()));
    }

    @Test
    void inspectionReportNeedsTheMagnifyingGlassAndReach() {
        BlockPos crop = soil(1, -1);
        BlockPos far = soil(6, 6);
        plant(seed("parsnip", "gain", 1, 1), crop);
        plant(seed("parsnip", "gain", 1, 1), far);
        // The request names the level, the root and the planting id taken from that root's entry.
        var request = new StarfieldInspectionSync.Request(valley.dimension().location(), crop, entry(crop).plantingId());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(StarfieldInspectionSync.inspect(player, request, true).isEmpty());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MAGNIFYING_GLASS.get()));
        CompoundTag report = StarfieldInspectionSync.inspect(player, request, true).orElseThrow();
        // The report carries the root as a packed long and the entry in its encoded form.
        assertEquals(crop.asLong(), report.getLong("root"));
        assertEquals(entry(crop).encode(), report.getCompound("entry"));
        // The crop at (6, 1, 6) lies about 8.5 blocks from the player at the origin, which is out
        // of reach, so it gets no report even with the glass in hand.
        assertTrue(StarfieldInspectionSync.inspect(player, new StarfieldInspectionSync.Request(
                valley.dimension().location(), far, entry(far).plantingId()), true).isEmpty());
    }

    @Test
    void clientFollowsEntriesAndPlantDataSurvivesARestart() {
        BlockPos crop = soil(1, 1);
        plant(seed("parsnip", "gain", 3, 3), crop);
        assertEquals(entry(crop), StarfieldPlantClient.get(crop).orElseThrow());
        use(CropStickVariant.toItem(CropStickVariant.IRON), crop);
        assertEquals("iron", StarfieldPlantClient.get(crop).orElseThrow().sticks());
        // Unwatching the chunk drops the client's copy of the entry, and watching it again resends
        // it.
        valley.watchChunks(player, false);
        assertTrue(StarfieldPlantClient.get(crop).isEmpty());
        valley.watchChunks(player, true);
        assertEquals(entry(crop), StarfieldPlantClient.get(crop).orElseThrow());

        StarfieldPlantData.Entry entry = entry(crop);
        // The entry is read before the restart and compared after start() and a new login through
        // join().
        server.stop();
        server.start();
        join();
        assertEquals(entry, entry(crop));
        // Data of an unknown schema is kept as it was and is read-only.
        CompoundTag future = new CompoundTag();
        future.putInt("schema", 2);
        future.putString("plants", "kept");
        // Schema 2 is unknown to the loader, so the data is kept as it was loaded and marked
        // read-only.
        StarfieldPlantData data = StarfieldPlantData.load(future, valley.registryAccess());
        assertFalse(data.writable());
        assertThrows(IllegalStateException.class, () -> data.put(valley, crop, entry));
        // Saving writes the loaded tag back unchanged.
        assertEquals(future, data.save(new CompoundTag(), valley.registryAccess()));
    }
}

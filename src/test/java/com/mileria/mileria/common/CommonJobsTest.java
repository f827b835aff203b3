/*
 * Starts one host server for all tests and checks three behaviors. Sneak-scrolling with a seed bag
 * steps its sorter and shows an overlay message. The irrigation tank's fluid capability holds only
 * water, up to 8000. A seed stack matches an item tag through its plant's seed item.
 */
package com.mileria.mileria.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.codecs.AgriSeed;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.item.SeedBagItem;
import com.mileria.mileria.common.registry.ModBlocks;
import com.mileria.mileria.common.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class CommonJobsTest {
    /**
     * Shared by every test, so they all see the same world and registries.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        server = Host.launch(MileRia.class);
    }

    @Test
    void sneakScrollStepsTheSeedBagSorter() {
        ServerPlayer player = server.login();
        ItemStack bag = new ItemStack(ModItems.SEED_BAG.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bag);
        player.setShiftKeyDown(true);
        // The asserts expect one step per scroll event, against the scroll sign: -3 moves 0 to 1
        // (growth), then 2 moves 1 back to 0.
        Minecraft.getInstance().mouseHandler.onScroll(-3.0);
        server.tickServer();
        assertEquals(1, SeedBagItem.getSorter(player.getMainHandItem()));
        MutableComponent message = (MutableComponent) Minecraft.getInstance().gui.getOverlayMessage();
        assertEquals("Seed bag sorted by growth", message.getString());
        Minecraft.getInstance().mouseHandler.onScroll(2.0);
        server.tickServer();
        assertEquals(0, SeedBagItem.getSorter(player.getMainHandItem()));
        // While sneaking, the scrolls leave the hotbar slot at 0.
        assertEquals(0, player.getInventory().selected);

        player.setShiftKeyDown(false);
        // Without sneaking, the same scroll changes the hotbar slot instead, and the bag's sorter
        // stays at 0.
        Minecraft.getInstance().mouseHandler.onScroll(-1.0);
        assertEquals(1, player.getInventory().selected);
        assertEquals(0, SeedBagItem.getSorter(bag));
        server.logout(player);
    }

    @Test
    void tankCapabilityHoldsWaterOnly() {
        BlockPos pos = new BlockPos(3, 64, 3);
        server.overworld().setBlock(pos, ModBlocks.IRRIGATION_TANK.get().defaultBlockState(), 3);
        IFluidHandler tank = server.overworld().getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        // A simulated fill of 9000 reports 8000, which shows the capacity, and leaves the tank
        // empty.
        assertEquals(8000, tank.fill(new FluidStack(Fluids.WATER, 9000), FluidAction.SIMULATE));
        assertTrue(tank.getFluidInTank(0).isEmpty());
        // Lava is refused entirely.
        assertEquals(0, tank.fill(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE));
        assertEquals(8000, tank.fill(new FluidStack(Fluids.WATER, 9000), FluidAction.EXECUTE));
        // A full tank accepts nothing more, not even 1.
        assertEquals(0, tank.fill(new FluidStack(Fluids.WATER, 1), FluidAction.EXECUTE));
        // A drain request for lava returns empty because the tank holds water.
        assertTrue(tank.drain(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE).isEmpty());
        // Draining 3000 from 8000 leaves 5000.
        assertEquals(3000, tank.drain(3000, FluidAction.EXECUTE).getAmount());
        assertEquals(5000, tank.getFluidInTank(0).getAmount());
        // A request for 9000 drains only the remaining 5000 and empties the tank.
        assertEquals(Fluids.WATER, tank.drain(9000, FluidAction.EXECUTE).getFluid());
        assertTrue(tank.getFluidInTank(0).isEmpty());
    }

    @Test
    void seedsMatchFoodTagsThroughTheirLinkedItems() {
        TagKey<Item> sheepFood = TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:sheep_food"));
        // Puts wheat in sheep_food so the seed has a linked item that carries the tag.
        Items.WHEAT.builtInRegistryHolder().bindTag(sheepFood);
        // Registers a plant whose seed is minecraft:wheat; toStack then stores mileria:wheat as
        // the species.
        AgriPlant wheat = Registry.register(AgriApi.getPlantRegistry().orElseThrow(), ResourceLocation.parse("mileria:wheat"),
                new AgriPlant.Builder().seeds(new AgriSeed(ResourceLocation.parse("minecraft:wheat"))).build());
        ItemStack seed = AgriSeedItem.toStack(wheat);

        // A true result here depends on the tag check through SeedFoodTagMixin, which follows the
        // plant to wheat.
        assertTrue(seed.is(sheepFood));
        // No item is bound to cow_food or logs, so both checks stay false.
        assertFalse(seed.is(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:cow_food"))));
        assertFalse(seed.is(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:logs"))));
    }
}

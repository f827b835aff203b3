/*
 * Tests fluid-logging of crop sticks end to end. It writes a startup config that lists the allowed
 * fluids, registers test fluids and a bucket, and launches the host. Then it places sticks, fills
 * and empties them with the bucket, and drains a block set with oil. Finally it checks that the
 * client disconnects when a server's fluid list differs from its own. Each step depends on the
 * world state left by the step before.
 */
package com.mileria.mileria.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.CropFluids;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.network.CropFluidsPayload;
import com.mileria.mileria.common.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class CropFluidsTest {
    @TempDir
    Path gameDir;

    @Test
    void configuredFluidsFillAndLeaveCropSticks() throws Exception {
        // The config and the fluid registrations come before Host.launch so they are in place when
        // the mod starts.
        Files.createDirectories(gameDir.resolve("config"));
        // The list mixes the order, includes water, and has an invalid id, so the property check
        // below can show how entries are filtered and named.
        Files.writeString(gameDir.resolve("config/mileria-startup.toml"),
                "fluidloggable_fluids = [\"test:oil\", \"minecraft:water\", \"Not Valid!\", \"test:honey\"]\n");
        System.setProperty("standin.gameDir", gameDir.toString());
        // honey[0] is the source form and honey[1] the flowing form, as their registered names and
        // the bucket show.
        FlowingFluid[] honey = FlowingFluid.createPair();
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.parse("test:honey"), honey[0]);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.parse("test:flowing_honey"), honey[1]);
        Fluid oil = Registry.register(BuiltInRegistries.FLUID, ResourceLocation.parse("test:oil"), new Fluid());
        Item honeyBucket = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("test:honey_bucket"), new BucketItem(honey[0], new Item.Properties()));

        MinecraftServer server = Host.launch(MileRia.class);
        // The expected values are none followed by test_honey and test_oil, with ':' turned into
        // '_'. Water and the invalid entry do not appear.
        assertEquals(List.of("none", "test_honey", "test_oil"), List.copyOf(CropFluids.property().orElseThrow().getPossibleValues()));
        ServerPlayer player = server.login();
        // The client is connected here; the last step expects this connection to drop.
        assertTrue(Minecraft.getInstance().getConnection().getConnection().isConnected());

        ServerLevel level = server.overworld();
        BlockPos soil = new BlockPos(0, 64, 0);
        level.setBlock(soil, Blocks.FARMLAND.defaultBlockState(), 3);
        // Wooden sticks go through the normal use path on top of the farmland and land one block
        // above it.
        use(player, CropStickVariant.toItem(CropStickVariant.WOODEN), soil, Direction.UP);
        BlockPos sticks = soil.above();
        assertTrue(level.getBlockState(sticks).is(ModBlocks.CROP.get()));

        // The honey bucket sets the property to test_honey, makes the fluid state a honey source,
        // and leaves an empty bucket in hand.
        use(player, new ItemStack(honeyBucket), sticks, Direction.UP);
        assertEquals("test_honey", level.getBlockState(sticks).getValue(CropFluids.property().orElseThrow()));
        assertEquals(honey[0], level.getBlockState(sticks).getFluidState().getType());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        // The empty bucket picks the honey back up, so the property returns to none and the honey
        // bucket is back in hand.
        use(player, player.getMainHandItem(), sticks, Direction.UP);
        assertEquals("none", level.getBlockState(sticks).getValue(CropFluids.property().orElseThrow()));
        assertTrue(player.getMainHandItem().is(honeyBucket));

        // A block set straight away with oil, a fluid with no bucket item. After drain the asserts
        // expect air there and a dropped wooden crop sticks item.
        BlockPos afloat = new BlockPos(5, 70, 5);
        level.setBlock(afloat, CropFluids.withFluid(ModBlocks.CROP.get().defaultBlockState(), oil), 3);
        CropFluids.drain(level, afloat, level.getBlockState(afloat));
        assertTrue(level.getBlockState(afloat).isAir());
        assertTrue(level.getEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.getItem().is(CropStickVariant.toItem(CropStickVariant.WOODEN).getItem())));

        // The sent list holds only test_honey, unlike the server's two fluids. The asserts expect
        // the client to disconnect with the mismatch translation key.
        PacketDistributor.sendToPlayer(player, new CropFluidsPayload(List.of("test_honey")));
        assertFalse(Minecraft.getInstance().getConnection().getConnection().isConnected());
        assertEquals("mileria.disconnect.fluidloggable_fluids_mismatch",
                ((MutableComponent) Minecraft.getInstance().getConnection().getConnection().getDisconnectReason()).getKey());
    }

    /**
     * Puts the stack in the main hand and runs the server-side useItemOn with a hit at the block's
     * center on the given face. The use may replace the held stack, which is why later steps read
     * getMainHandItem.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }
}

/*
 * Holds the launched server, the crop mod's valley level and a logged-in player in static fields
 * shared by the Starfield tests, so start() has to run before any other helper. The helpers act as
 * that player: a stack is put in the main hand and used on the top face of a block, planting
 * clicks the soil one block below the crop position, and days pass by re-wetting soil and
 * advancing the crop mod's day. Seeds are built from a baseline genome with one stat changed, and
 * they are read back through StarfieldGenomes.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.stardew.craft.StardewCraft;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.core.ModDimensions;
import com.stardew.craft.time.StardewTimeManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Host;

/** The stand-in host with stardewcraft 0.6.3fix1 and a player standing at the valley's origin. */
final class Valley {
    static MinecraftServer server;
    static ServerLevel valley;
    static ServerPlayer player;

    private Valley() {
    }

    static void start() throws Exception {
        Host.addMod(StardewCraft.class, "0.6.3fix1");
        server = Host.launch(MileRia.class);
        valley = server.getLevel(ModDimensions.STARDEW_VALLEY);
        join();
    }

    static void join() {
        player = server.login();
        // Every new player stands at (0, 0, 0); soil lies at y 0, so crops stand at y 1 beside the
        // player.
        player.teleportTo(valley, 0, 0, 0, 0, 0);
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("stardewcraft", path);
    }

    static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(id(path));
    }

    static ItemStack item(String path, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(id(path)), count);
    }

    /** Wet tilled soil at (x, 0, z); returns the position above it. */
    static BlockPos soil(int x, int z) {
        BlockPos soil = new BlockPos(x, 0, z);
        // Flag 3 updates neighbours and clients, and 7 is the wettest farmland moisture. For
        // example, soil(1, 0) lays soil at (1, 0, 0) and returns (1, 1, 0).
        valley.setBlock(soil, block("tilled_soil").defaultBlockState().setValue(FarmBlock.MOISTURE, 7), 3);
        return soil.above();
    }

    static BlockHitResult hit(BlockPos pos) {
        // The hit lands at the block's centre on its top face, as if the block were clicked from
        // above.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** The player's right-click on pos with the stack in the main hand. */
    static InteractionResult use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The same stack object is put in hand and passed on, so tests can read its count after
        // the click.
        return player.gameMode.useItemOn(player, valley, stack, InteractionHand.MAIN_HAND, hit(pos));
    }

    /** The player plants the seed on the soil below crop. */
    static InteractionResult plant(ItemStack seed, BlockPos crop) {
        return use(seed, crop.below());
    }

    /** Days pass with the soil of the crops watered every morning. */
    static void days(int days, BlockPos... crops) {
        for (int day = 0; day < days; day++) {
            for (BlockPos crop : crops) {
                // Each listed crop's soil is wet before the day advances.
                valley.setBlock(crop.below(), valley.getBlockState(crop.below()).setValue(FarmBlock.MOISTURE, 7), 3);
            }
            StardewTimeManager.get().advanceDay(server);
        }
    }

    /** Four seeds of the native crop whose genome has the given alleles of the stat. */
    static ItemStack seed(String crop, String stat, int dom, int rec) {
        CompoundTag genome = StarfieldGenomes.baseline(id(crop));
        // getCompound returns the stored gene tag, so the puts change genome; the stat must
        // already be in the baseline, or the edits land on a detached empty tag.
        CompoundTag gene = genome.getCompound("genes").getCompound(stat);
        gene.putInt("dom", dom);
        gene.putInt("rec", rec);
        // The crop block's data names its seed item, and four of them are made.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(((StardewCropBlock) block(crop)).data().seed()), 4);
        StarfieldGenomes.writeSeed(stack, id(crop), genome);
        return stack;
    }

    static CompoundTag genome(ItemStack seed) {
        // The species comes from StarfieldCompat's seed lookup; orElseThrow fails when the stack
        // is no known native seed.
        return StarfieldGenomes.readSeed(seed, StarfieldCompat.seed(seed).orElseThrow().id());
    }

    static StarfieldPlantData.Entry entry(BlockPos root) {
        // orElseThrow throws NoSuchElementException when no entry is stored at that root.
        return StarfieldPlantData.get(valley).get(GlobalPos.of(valley.dimension(), root)).orElseThrow();
    }
}

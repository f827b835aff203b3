/*
 * Checks the client side of the crop-mod compatibility through the host's server and client. It
 * covers the magnifying glass and Jade tooltips over a planted parsnip, the client's per-position
 * cache of plant entries, the crop-stick models drawn from that cache, and direct calls into the
 * cache and tooltip logic. The crop mod and Jade are added before the single launch in start(),
 * and every world test shares the server it returns, logging a player in and out. frame() and
 * drawn() render one frame and read back what was drawn, as text lines or as model placements.
 */
package com.mileria.mileria.compat.starfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.registry.ModItems;
import com.stardew.craft.StardewCraft;
import com.stardew.craft.core.ModDimensions;
import com.stardew.craft.time.StardewTimeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import snownee.jade.Jade;
import standin.Host;

class StarfieldClientTest {
    private static final ResourceLocation PARSNIP = ResourceLocation.parse("stardewcraft:parsnip");
    /**
     * Set once by start() and shared by the tests that log a player in.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        Host.addMod(StardewCraft.class, "0.6.3fix1");
        Host.addMod(Jade.class, "15.8.2");
        server = Host.launch(MileRia.class);
    }

    /**
     * A hit on the block's top face at its centre, used both for player clicks and as the client's
     * crosshair target.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static List<String> frame() {
        return Minecraft.getInstance().renderFrame().drawn.stream().map(Component::getString).toList();
    }

    /**
     * Puts the stack in the main hand and uses it on the top of pos, as a player click would.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit(pos));
    }

    // A parsnip planted from its seed on tilled soil below root, with wooden sticks.
    private static void plant(ServerPlayer player, BlockPos root) {
        ServerLevel level = player.serverLevel();
        // The seeds are used on the tilled soil below, so the parsnip grows at root; the sticks
        // are then used on root itself.
        level.setBlock(root.below(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("stardewcraft:tilled_soil")).defaultBlockState(), 3);
        use(player, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("stardewcraft:parsnip_seeds"))), root.below());
        use(player, CropStickVariant.toItem(CropStickVariant.WOODEN), root);
    }

    @Test
    void magnifyingGlassAndJadeShowTheServerReport() {
        ServerPlayer player = server.login();
        BlockPos root = new BlockPos(2, 64, 2);
        player.teleportTo(server.overworld(), 2.5, 64, 0.5, 0, 0);
        plant(player, root);
        // Aiming the client at the crop is what brings its report into the tooltip.
        Minecraft.getInstance().hitResult = hit(root);
        List<String> lines = List.of("stardewcraft:parsnip", "Phase 1 of 4", "Days left: 4", "Soil: dry", "Season: Spring (in season)");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the report is drawn once.
        assertEquals(lines, frame());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MAGNIFYING_GLASS.get()));
        // Holding the glass adds a second copy that reads Inspecting... until a server tick
        // answers the request, after which it repeats the same lines.
        assertEquals(concat(lines, List.of("Inspecting...")), frame());
        server.tickServer();
        assertEquals(concat(lines, lines), frame());

        // Sneaking extends both copies with season, watering, the four stat pairs and gene
        // dominance.
        player.setShiftKeyDown(true);
        List<String> extended = concat(lines, List.of("Grows in: Spring", "Watered last day: no", "Gain: 1 / 1", "Growth: 1 / 1",
                "Resistance: 1 / 1", "Strength: 1 / 1", "Genes: dominant / recessive"));
        assertEquals(concat(extended, extended), frame());

        // Watered days ripen it: the last report no longer matches the block, the glass waits for a new one (asked every 10 ticks).
        player.setShiftKeyDown(false);
        // Moisture 7 is set on the soil before each of the four days, so the parsnip is watered
        // daily; the final reset makes the soil report watered.
        for (int day = 0; day < 4; day++) {
            server.overworld().setBlock(root.below(), server.overworld().getBlockState(root.below()).setValue(FarmBlock.MOISTURE, 7), 3);
            StardewTimeManager.get().advanceDay(server);
        }
        server.overworld().setBlock(root.below(), server.overworld().getBlockState(root.below()).setValue(FarmBlock.MOISTURE, 7), 3);
        List<String> ready = List.of("stardewcraft:parsnip", "Ready to harvest", "Soil: watered", "Season: Spring (in season)");
        // Within ten ticks the glass sees that its old report no longer fits the ripe block and
        // shows Inspecting...; one more tick brings the new report.
        for (int tick = 0; tick < 10; tick++) {
            server.tickServer();
        }
        assertEquals(concat(ready, List.of("Inspecting...")), frame());
        server.tickServer();
        assertEquals(concat(ready, ready), frame());
        // Once the player logs out, nothing is drawn.
        server.logout(player);
        assertEquals(List.of(), frame());
    }

    @Test
    void cacheFollowsThePlantsAndSticksAreDrawn() {
        ServerPlayer player = server.login();
        // This test runs in the crop mod's valley dimension, where the cache fills and stick
        // models are drawn.
        ServerLevel valley = server.getLevel(ModDimensions.STARDEW_VALLEY);
        BlockPos root = new BlockPos(20, 64, 20);
        player.teleportTo(valley, 20.5, 64, 18.5, 0, 0);
        plant(player, root);
        // Planting with sticks fills the cache at root, and one wooden stick model is drawn.
        assertEquals("wooden", StarfieldPlantClient.get(root).orElseThrow().sticks());
        assertEquals(List.of("mileria:block/wooden_crop_sticks@-0.5,-1.62,1.5"), drawn());

        // A sneaking empty-hand use removes the sticks: the cache keeps the plant with an empty
        // sticks string and no model is drawn.
        player.setShiftKeyDown(true);
        use(player, ItemStack.EMPTY, root);
        player.setShiftKeyDown(false);
        assertEquals("", StarfieldPlantClient.get(root).orElseThrow().sticks());
        assertEquals(List.of(), drawn());
        // Putting iron sticks on the crop draws the iron model instead.
        use(player, CropStickVariant.toItem(CropStickVariant.IRON), root);
        assertEquals(List.of("mileria:block/iron_crop_sticks@-0.5,-1.62,1.5"), drawn());

        // Moving 72 blocks along z without a teleport stops the draw. Teleporting there empties
        // the cache at root, and teleporting back refills it with the iron sticks.
        player.setPos(20.5, 64, 90.5);
        assertEquals(List.of(), drawn());
        player.teleportTo(valley, 20.5, 64, 90.5, 0, 0);
        assertEquals(Optional.empty(), StarfieldPlantClient.get(root));
        player.teleportTo(valley, 20.5, 64, 18.5, 0, 0);
        assertEquals("iron", StarfieldPlantClient.get(root).orElseThrow().sticks());

        // With the plant removed nothing is drawn, and leaving for the overworld empties the
        // cache.
        valley.setBlock(root, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(List.of(), drawn());
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, 0, 0);
        assertEquals(Optional.empty(), StarfieldPlantClient.get(root));
        server.logout(player);
    }

    private static List<String> drawn() {
        ModelBlockRenderer renderer = Minecraft.getInstance().getBlockRenderer().getModelRenderer();
        // Cleared first so only this frame's draws are listed.
        renderer.drawn.clear();
        Minecraft.getInstance().renderFrame();
        // y is rounded to two decimals, so -1.6249 becomes -1.62 and the comparison ignores later
        // digits.
        return renderer.drawn.stream().map(draw -> draw.model() + "@" + draw.pose().x() + "," + Math.round(draw.pose().y() * 100) / 100.0
                + "," + draw.pose().z()).toList();
    }

    @Test
    void cacheDropsAnOldSessionAndStaleReports() {
        // Works on a fresh cache bound to the overworld with this test object as its owner.
        StarfieldPlantCache cache = new StarfieldPlantCache();
        ResourceLocation overworld = ResourceLocation.parse("minecraft:overworld");
        cache.bind(this, overworld);
        BlockPos first = new BlockPos(1, 64, 1);
        BlockPos second = new BlockPos(40, 64, 1);
        StarfieldPlantData.Entry entry = new StarfieldPlantData.Entry(UUID.randomUUID(), PARSNIP,
                StarfieldGenomes.readSeed(ItemStack.EMPTY, PARSNIP), new CompoundTag(), "wooden");
        UUID session = UUID.randomUUID();
        cache.apply(session, overworld, first, Optional.of(entry));
        CompoundTag report = new CompoundTag();
        report.putInt("schema", 1);
        report.putLong("root", first.asLong());
        report.putString("dimension", overworld.toString());
        report.put("entry", entry.encode());
        // A report stored at time 100 is still returned at 120 but gone at 121.
        cache.applyInspection(session, overworld, first, report, 100);
        assertTrue(cache.inspection(first, 120).isPresent());
        assertEquals(Optional.empty(), cache.inspection(first, 121));
        // An entry for another dimension is not stored, and the first entry stays.
        cache.apply(session, ResourceLocation.parse("stardewcraft:stardew_valley"), second, Optional.of(entry));
        assertEquals(Optional.empty(), cache.get(second));
        assertTrue(cache.get(first).isPresent());

        UUID next = UUID.randomUUID();
        // A new session id drops every entry of the old session before storing the new one.
        cache.apply(next, overworld, second, Optional.of(entry));
        assertEquals(Optional.empty(), cache.get(first));
        List<BlockPos> sticks = new ArrayList<>();
        // The second position at x = 40 lies in chunk 2, since 40 >> 4 = 2, so a radius of 1
        // around chunk 0 misses it and a radius of 2 finds it.
        cache.forEachSticks(new ChunkPos(0, 0), 1, (pos, value) -> sticks.add(pos));
        assertEquals(List.of(), sticks);
        cache.forEachSticks(new ChunkPos(0, 0), 2, (pos, value) -> sticks.add(pos));
        assertEquals(List.of(second), sticks);
        // An empty entry removes the position, so the last scan adds nothing to the list.
        cache.apply(next, overworld, second, Optional.empty());
        assertEquals(Optional.empty(), cache.get(second));
        cache.forEachSticks(new ChunkPos(0, 0), 2, (pos, value) -> sticks.add(pos));
        assertEquals(List.of(second), sticks);
    }

    @Test
    void tooltipOfOtherReports() {
        // A schema 1 report is built by hand to check the tooltip lines without a world.
        CompoundTag report = new CompoundTag();
        report.putInt("schema", 1);
        report.put("entry", new StarfieldPlantData.Entry(UUID.randomUUID(), PARSNIP, StarfieldGenomes.readSeed(ItemStack.EMPTY, PARSNIP),
                new CompoundTag(), "").encode());
        report.putBoolean("regrowing", true);
        // A remaining count of -1 reads as Progress unknown, fall is shown as Autumn out of
        // season, and the grace count is shown as days left.
        report.putInt("remaining", -1);
        report.putString("season", "fall");
        report.putBoolean("seasonPaused", true);
        report.putInt("graceRemaining", 3);
        report.putString("fertilizer", "speed_gro");
        assertEquals(List.of("stardewcraft:parsnip", "Regrowing", "Progress unknown", "Soil: dry", "Season: Autumn (out of season)",
                "Resistance keeps it growing out of season: 3 days left"), strings(StarfieldInspection.tooltip(report, false)));
        // The extended form puts the fertilizer's translation key at index 7.
        assertEquals("Fertilizer: item.stardewcraft.speed_gro", strings(StarfieldInspection.tooltip(report, true)).get(7));
        // A report of schema 2 yields no lines at all.
        report.putInt("schema", 2);
        assertEquals(List.of(), StarfieldInspection.tooltip(report, true));
    }

    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    private static List<String> concat(List<String> first, List<String> second) {
        return Stream.concat(first.stream(), second.stream()).toList();
    }
}

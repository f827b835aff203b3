/*
 * Keeps the mod's crop-stick blocks working with Starfield native plants. After a native harvest,
 * afterHarvest puts a stick-carrying crop block back at the emptied root. On item use, use()
 * either adds or removes sticks on an existing native planting, or turns a bare stick crop block
 * into a native seed planting. A native planting is made by clearing the block, replaying the
 * seed's own useOn against the soil below, writing plant data and then firing placement events;
 * any failure before commit restores the old blocks, the crop data and the held stack. USING
 * blocks nested calls while these steps run.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.CropFluids;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.mileria.mileria.common.registry.ModBlocks;
import com.stardew.craft.block.crop.StardewCropBlock;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

final class NativeStarfieldSticks {
    // Guards against re-entering use() while this class is itself placing blocks or using items.
    private static final ThreadLocal<Boolean> USING = ThreadLocal.withInitial(() -> false);

    /**
     * Only acts when the harvested entry stored a stick variant and the root is now air. The
     * stored name is upper-cased with Locale.ROOT for the enum valueOf lookup. It throws rather
     * than silently losing the sticks when the block cannot survive there or setBlock fails.
     */
    static void afterHarvest(ServerLevel level, BlockPos root, StarfieldPlantData.Entry entry) {
        if (!entry.sticks().isEmpty() && level.getBlockState(root).isAir()) {
            var variant = CropStickVariant.valueOf(entry.sticks().toUpperCase(Locale.ROOT));
            var state = ModBlocks.CROP.get().defaultBlockState().setValue(CropBlock.STICK_VARIANT, variant);
            if (!state.canSurvive(level, root) || !level.setBlock(root, state, Block.UPDATE_ALL)) {
                throw new IllegalStateException("Cannot retain sticks after native harvest");
            }
        }
    }

    static Optional<InteractionResult> use(UseOnContext context) {
        // Client-side levels and calls nested inside this class's own placement leave the use
        // unclaimed.
        if (!(context.getLevel() instanceof ServerLevel level) || USING.get()) {
            return Optional.empty();
        }
        var clicked = context.getClickedPos();
        if (!level.hasChunkAt(clicked)) {
            return Optional.empty();
        }
        // rootAt maps the clicked position to the planting root that ensure() then looks up.
        var root = NativeStarfieldLifecycle.rootAt(level, clicked);
        var held = context.getItemInHand();
        var variant = CropStickVariant.fromItem(held);
        var planting = NativeStarfieldLifecycle.ensure(level, root);
        // Removal is an empty-handed sneak by a player; a held stick variant means adding instead.
        var remove = held.isEmpty()
                && context.getPlayer() != null
                && context.getPlayer().isShiftKeyDown();
        if (planting.isPresent() && (variant != null || remove)) {
            // allowed() fails without a ServerPlayer, so getPlayer() is non-null for the rest of
            // this branch. Potted native crops refuse sticks.
            if (!allowed(context, level, root)
                    || (level.getBlockState(root).hasProperty(StardewCropBlock.POTTED)
                    && Boolean.TRUE.equals(level.getBlockState(root).getValue(StardewCropBlock.POTTED)))) {
                return Optional.of(InteractionResult.FAIL);
            }
            var entry = planting.get();
            // Adding needs a planting with no sticks yet, and removing needs one that has sticks,
            // so repeated clicks fail instead of duplicating or losing items.
            if (remove ? entry.sticks().isEmpty() : !entry.sticks().isEmpty()) {
                return Optional.of(InteractionResult.FAIL);
            }
            USING.set(true);
            try {
                // An empty name clears the sticks; otherwise the held variant's serialized name is
                // stored.
                if (!StarfieldCompat.setSticks(level, root, remove ? "" : variant.getSerializedName())) {
                    return Optional.of(InteractionResult.FAIL);
                }
                // Creative players neither spend the stick nor get one back.
                if (!context.getPlayer().isCreative()) {
                    if (remove) {
                        context.getPlayer().getInventory().placeItemBackInInventory(CropStickVariant.toItem(
                                CropStickVariant.valueOf(entry.sticks().toUpperCase(Locale.ROOT))));
                    } else {
                        held.shrink(1);
                    }
                }
                if (!remove) {
                    variant.playSound(level, root);
                }
                return Optional.of(InteractionResult.SUCCESS);
            } finally {
                USING.remove();
            }
        }
        // From here only native seeds are handled; any other item leaves the use unclaimed.
        if (StarfieldCompat.seed(held).isEmpty()) {
            return Optional.empty();
        }
        // When the root has no crop block entity, the block above the clicked one is tried, so
        // clicking the soil under a stick block also works.
        if (!(level.getBlockEntity(root) instanceof CropBlockEntity)) {
            root = clicked.above();
        }
        if (!(level.getBlockEntity(root) instanceof CropBlockEntity crop)) {
            return Optional.empty();
        }
        // Only bare single sticks qualify: no plant, no weeds and not cross sticks.
        if (allowed(context, level, root)
                && !crop.hasPlant()
                && !crop.hasWeeds()
                && !crop.isCrossCropSticks()
                && crop.hasCropSticks()) {
            var old = level.getBlockState(root);
            if (CropFluids.isFluidlogged(old)) {
                return Optional.of(InteractionResult.FAIL);
            }
            var species = StarfieldCompat.seed(held).orElseThrow();
            // The plant data must accept a write here, and two-part species also need a loaded,
            // in-height air block above the root.
            if (!StarfieldPlantData.get(level).writable(GlobalPos.of(level.dimension(), root))
                    || (species.twoParts() && (!level.hasChunkAt(root.above())
                    || !level.getBlockState(root.above()).isAir()
                    || level.isOutsideBuildHeight(root.above())))) {
                return Optional.of(InteractionResult.FAIL);
            }
            // Checks the seed's genome before touching the world, so a bad seed fails with nothing
            // to undo.
            try {
                StarfieldGenomes.readSeed(held, species.id());
            } catch (RuntimeException invalid) {
                return Optional.of(InteractionResult.FAIL);
            }
            // Captures everything needed for rollback: the crop block entity data, the held stack
            // before the seed use can change it, the block above, and snapshots for the placement
            // events.
            var position = root;
            var savedCrop = crop.saveWithFullMetadata(level.registryAccess());
            var savedSeed = held.copy();
            var upper = level.getBlockState(root.above());
            var snapshots = new ArrayList<BlockSnapshot>();
            snapshots.add(BlockSnapshot.create(level.dimension(), level, root, Block.UPDATE_ALL));
            if (species.twoParts()) {
                snapshots.add(BlockSnapshot.create(
                        level.dimension(), level, root.above(), Block.UPDATE_ALL));
            }
            var committed = false;
            USING.set(true);
            try {
                // Clears the stick block so the seed's own placement sees an empty space above the
                // soil.
                if (!level.setBlock(root, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) {
                    return Optional.of(InteractionResult.FAIL);
                }
                var soil = root.below();
                // The redirected hit targets the top face of the soil block under the root.
                var redirected = new UseOnContext(
                        context.getPlayer(),
                        context.getHand(),
                        new BlockHitResult(Vec3.atCenterOf(soil), Direction.UP, soil, false));
                var result = NativeStarfieldLifecycle.useSeed(
                        redirected, () -> held.getItem().useOn(redirected));
                // Success needs the seed use to consume the action and the species block to now
                // stand at the root.
                if (!result.consumesAction()
                        || !level.getBlockState(root).is(BuiltInRegistries.BLOCK.get(species.id()))) {
                    return Optional.of(InteractionResult.FAIL);
                }
                var planted = NativeStarfieldLifecycle.ensure(level, root).orElseThrow();
                // Replaces the fresh entry with the genome read from the saved seed, a
                // single-count copy of that seed and the stick variant of the old block, so the
                // sticks carry over to the native plant.
                StarfieldPlantData.get(level).put(
                        level,
                        root,
                        new StarfieldPlantData.Entry(
                                planted.plantingId(),
                                planted.type(),
                                StarfieldGenomes.readSeed(savedSeed, species.id()),
                                (CompoundTag) savedSeed.copyWithCount(1).save(level.registryAccess()),
                                old.getValue(CropBlock.STICK_VARIANT).getSerializedName()));
                // One snapshot fires the single-block event; a two-part species fires the
                // multi-block event.
                var canceled = snapshots.size() == 1
                        ? EventHooks.onBlockPlace(
                        context.getPlayer(), snapshots.getFirst(), context.getClickedFace())
                        : EventHooks.onMultiBlockPlace(
                        context.getPlayer(), snapshots, context.getClickedFace());
                // A handler may cancel or change the placement, so the species block is checked
                // again.
                if (canceled || !level.getBlockState(root).is(BuiltInRegistries.BLOCK.get(species.id()))) {
                    return Optional.of(InteractionResult.FAIL);
                }
                // Creative players get back the unchanged original stack, whatever the seed use
                // did to it.
                if (context.getPlayer().isCreative()) {
                    context.getPlayer().setItemInHand(context.getHand(), savedSeed);
                }
                committed = true;
                return Optional.of(InteractionResult.SUCCESS);
            } finally {
                try {
                    // On any failed or thrown path: marks a newly created planting as consumed,
                    // restores the old and upper blocks, reloads the crop data and gives back the
                    // original seed stack.
                    if (!committed) {
                        NativeStarfieldLifecycle.ensure(level, position)
                                .ifPresent(rejected -> NativeStarfieldLifecycle.consumed(rejected.plantingId()));
                        level.setBlock(position, old, Block.UPDATE_ALL);
                        if (species.twoParts()) {
                            level.setBlock(position.above(), upper, Block.UPDATE_ALL);
                        }
                        // Restoring the old state must bring back a crop block entity, or the
                        // saved data cannot be reloaded.
                        if (!(level.getBlockEntity(position) instanceof CropBlockEntity restored)) {
                            throw new IllegalStateException("Cannot restore rejected Starfield seed placement");
                        }
                        restored.loadWithComponents(savedCrop, level.registryAccess());
                        context.getPlayer().setItemInHand(context.getHand(), savedSeed);
                    }
                } finally {
                    USING.remove();
                }
            }
        }
        // A native seed aimed at a crop block that does not qualify is claimed as FAIL rather than
        // passed on.
        return Optional.of(InteractionResult.FAIL);
    }

    /**
     * Requires a server player, a loaded chunk, being within reach, Starfield tool permission and
     * vanilla build permission for the clicked face.
     */
    private static boolean allowed(UseOnContext context, ServerLevel level, BlockPos root) {
        return context.getPlayer() instanceof ServerPlayer player
                && level.hasChunkAt(root)
                && StarfieldInspectionSync.withinReach(player, root)
                && StarfieldCompat.mayUseTools(player, root)
                && player.mayUseItemAt(root, context.getClickedFace(), context.getItemInHand());
    }
}

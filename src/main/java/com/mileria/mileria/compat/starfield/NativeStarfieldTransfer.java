/*
 * Moves a native crop or forage plant with a trowel. Picking up removes the plant's blocks and
 * stores its plant-data entry, block states and growth state in the trowel's custom data under
 * TRANSFER_KEY. Using the loaded trowel on soil decodes that tag and rebuilds the plant one block
 * above the clicked block. Both capture and decode produce a Snapshot; encode turns a Snapshot
 * into NBT, and restore writes it back into the world, the growth manager and plant data. The
 * growth helpers serialize the growth manager's state field by field, so one tag format serves
 * both storage and copying.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.item.TrowelItem;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.utility.GardenPotBlock;
import com.stardew.craft.event.FarmAreaProtectionEvents;
import com.stardew.craft.farming.CropPlanting;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

final class NativeStarfieldTransfer {
    /**
     * Transfers are only allowed in this dimension; use fails anywhere else before the item or the
     * world is changed.
     */
    private static final ResourceLocation VALLEY = ResourceLocation.parse("stardewcraft:stardew_valley");

    // upper is null for single-block plants, growth is null for forage forms
    record Snapshot(StarfieldPlantData.Entry entry, BlockState lower, BlockState upper, CropGrowthManager.CropGrowthState growth) {}

    /**
     * Builds a snapshot of the plant rooted at root without changing the world. It throws if no
     * plant-data entry can be ensured, or if the root has neither growth state nor a forage entry.
     * The upper state is read only when the lower block has a half property, and growth is copied
     * so later changes to the live state do not reach the snapshot.
     */
    static Snapshot capture(ServerLevel level, BlockPos root) {
        var lower = level.getBlockState(root);
        var entry = NativeStarfieldLifecycle.ensure(level, root).orElseThrow();
        var growth = CropGrowthManager.get(level).getState(level, root);
        if (growth == null && NativeStarfieldSpecials.forageEntry(level, root).isEmpty()) {
            throw new IllegalStateException("Missing native crop progress");
        }
        var upper = lower.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) ? level.getBlockState(root.above()) : null;
        return new Snapshot(entry, lower, upper, growth == null ? null : copy(growth));
    }

    /**
     * Returns empty, so other item handling can run, when the item is not a trowel, the level is
     * not server side, or an empty trowel is used on something that is neither a native root nor
     * forage. Otherwise the result is SUCCESS or FAIL.
     */
    static Optional<InteractionResult> use(UseOnContext context) {
        if (!(context.getItemInHand().getItem() instanceof TrowelItem) || !(context.getLevel() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        var custom = context.getItemInHand().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        var root = NativeStarfieldLifecycle.rootAt(level, context.getClickedPos());
        // A trowel already carrying a plant places it; an empty one picks one up.
        boolean held = custom.contains(StarfieldGenomes.TRANSFER_KEY);
        if (!held
                && !NativeStarfieldLifecycle.root(level.getBlockState(root))
                && NativeStarfieldSpecials.forageEntry(level, root).isEmpty()) {
            return Optional.empty();
        }
        if (context.getPlayer() instanceof ServerPlayer serverPlayer
                && !StarfieldInspectionSync.withinReach(serverPlayer, context.getClickedPos())) {
            return Optional.of(InteractionResult.FAIL);
        }
        if (context.getPlayer() != null && (!context.getPlayer().mayBuild()
                || !level.mayInteract(context.getPlayer(), context.getClickedPos())
                || !context.getPlayer().mayUseItemAt(context.getClickedPos(), context.getClickedFace(), context.getItemInHand()))) {
            return Optional.of(InteractionResult.FAIL);
        }
        // Protection is checked where the blocks will change: the space above the clicked soil
        // when placing, and the plant root when picking up.
        var protectionPos = held ? context.getClickedPos().above() : root;
        if (context.getPlayer() instanceof ServerPlayer protectedPlayer
                && !FarmAreaProtectionEvents.canModifyDecorationAt(protectedPlayer, level, protectionPos)) {
            return Optional.of(InteractionResult.FAIL);
        }
        // Writes to plant data are needed in both directions, so a store that is not writable
        // fails the use before any block changes.
        if (!level.dimension().location().equals(VALLEY) || !StarfieldPlantData.get(level).writable()) {
            return Optional.of(InteractionResult.FAIL);
        }
        try {
            if (held) {
                var saved = custom.getCompound(StarfieldGenomes.TRANSFER_KEY);
                // decode throws on any schema, species, block or growth mismatch, and the catch
                // below turns that into FAIL while the trowel keeps its tag.
                Snapshot snapshot = decode(level, saved);
                NativeStarfieldLifecycle.consumed(snapshot.entry().plantingId());
                var target = context.getClickedPos().above();
                // The plant must return to the dimension it left and land on recognized soil. It
                // must fit into loaded air within build height, taking two blocks for double
                // plants, and must not end up as a potted plant. It must survive at the target
                // and, for crops with growth state, pass the planting rules; forage skips that
                // last check.
                if (!saved.getString("dimension").equals(level.dimension().location().toString())
                        || StarfieldCompat.soil(level.getBlockState(context.getClickedPos())).isEmpty()
                        || !level.isLoaded(target)
                        || !level.getBlockState(target).isAir()
                        || level.isOutsideBuildHeight(target)
                        || GardenPotBlock.isPottedPlant(level, target, snapshot.lower)
                        || (snapshot.upper != null && (!level.getBlockState(target.above()).isAir() || level.isOutsideBuildHeight(target.above())))
                        || !snapshot.lower.canSurvive(level, target)
                        || (snapshot.growth != null && !NativeStarfieldSpecials.plantingAllowed(level, target, snapshot.lower))) {
                    return Optional.of(InteractionResult.FAIL);
                }
                // The target blocks are snapshotted before placement so the place event can
                // describe and revert what changed.
                var placed = new ArrayList<BlockSnapshot>();
                placed.add(BlockSnapshot.create(level.dimension(), level, target, Block.UPDATE_ALL));
                if (snapshot.upper != null) {
                    placed.add(BlockSnapshot.create(level.dimension(), level, target.above(), Block.UPDATE_ALL));
                }
                // Crops go through the normal planting path first, and restore then overwrites
                // block states and growth. Forage has no growth and is placed by restore alone.
                if (snapshot.growth != null && !CropPlanting.place(level, target, snapshot.lower)) return Optional.of(InteractionResult.FAIL);
                if (!restore(level, target, snapshot)) {
                    // Only the lower block is reset; the item tag is not cleared, so the plant
                    // stays on the trowel.
                    level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    return Optional.of(InteractionResult.FAIL);
                }
                // The hooks return true when a listener cancels the placement; the placed block is
                // then removed and the trowel keeps the plant.
                if ((placed.size() == 1
                        ? EventHooks.onBlockPlace(context.getPlayer(), placed.getFirst(), context.getClickedFace())
                        : EventHooks.onMultiBlockPlace(context.getPlayer(), placed, context.getClickedFace()))) {
                    level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    return Optional.of(InteractionResult.FAIL);
                }
                // The tag is cleared only after a successful placement, so every earlier failure
                // leaves the plant stored on the trowel.
                custom.remove(StarfieldGenomes.TRANSFER_KEY);
                context.getItemInHand().set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
                return Optional.of(InteractionResult.SUCCESS);
            }
            // Custom data with a top-level genes entry blocks pick-up.
            if (custom.contains("genes")) return Optional.of(InteractionResult.FAIL);
            var entry = NativeStarfieldLifecycle.ensure(level, root).orElseThrow();
            var block = level.getBlockState(root);
            if (block.hasProperty(StardewCropBlock.POTTED) && block.getValue(StardewCropBlock.POTTED)) {
                return Optional.of(InteractionResult.FAIL);
            }
            var growth = CropGrowthManager.get(level).getState(level, root);
            if (growth == null && NativeStarfieldSpecials.forageEntry(level, root).isEmpty()) {
                return Optional.of(InteractionResult.FAIL);
            }
            var upper = block.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) ? level.getBlockState(root.above()) : null;
            // A double plant whose upper block is a different block is rejected, matching decode's
            // rule that both halves share one block.
            if (upper != null && upper.getBlock() != block.getBlock()) return Optional.of(InteractionResult.FAIL);
            var snapshot = new Snapshot(entry, block, upper, growth == null ? null : copy(growth));
            // Encoding happens before removal, so an exception here leaves the world untouched.
            var tag = encode(level, snapshot);
            if (!level.setBlock(root, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) return Optional.of(InteractionResult.FAIL);
            // Setting the root to air is expected to remove the upper half as well. If either
            // position is still occupied, the plant is put back and nothing is stored.
            if (!level.getBlockState(root).isAir() || upper != null && !level.getBlockState(root.above()).isAir()) {
                restore(level, root, snapshot);
                return Optional.of(InteractionResult.FAIL);
            }
            custom.put(StarfieldGenomes.TRANSFER_KEY, tag);
            context.getItemInHand().set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
            NativeStarfieldLifecycle.consumed(entry.plantingId());
            return Optional.of(InteractionResult.SUCCESS);
        } catch (RuntimeException e) {
            MileRia.LOGGER.warn("Starfield trowel operation rejected: {}", e.getMessage());
            return Optional.of(InteractionResult.FAIL);
        }
    }

    /**
     * Writes lower, then upper, only where the current state differs. It then re-reads both and
     * returns false if either does not match, for example when an update changed the block. Growth
     * and the plant-data entry are written only after the blocks match, so a false return leaves
     * them unchanged.
     */
    static boolean restore(ServerLevel level, BlockPos root, Snapshot snapshot) {
        if (level.getBlockState(root) != snapshot.lower && !level.setBlock(root, snapshot.lower, Block.UPDATE_ALL)) return false;
        if (snapshot.upper != null && level.getBlockState(root.above()) != snapshot.upper && !level.setBlock(root.above(), snapshot.upper, Block.UPDATE_ALL)) return false;
        if (level.getBlockState(root) != snapshot.lower || (snapshot.upper != null && level.getBlockState(root.above()) != snapshot.upper)) return false;
        if (snapshot.growth != null) CropGrowthManager.get(level).restoreGrowthState(level, root, snapshot.growth);
        StarfieldPlantData.get(level).put(level, root, snapshot.entry);
        return true;
    }

    /**
     * Records the source dimension so placement can require the same one. The upper and growth
     * keys are left out when null, and decode treats their absence as a single-block plant or
     * forage.
     */
    private static CompoundTag encode(ServerLevel level, Snapshot snapshot) {
        var tag = new CompoundTag();
        tag.putInt("schema", StarfieldGenomes.SCHEMA);
        tag.putString("dimension", level.dimension().location().toString());
        tag.put("entry", snapshot.entry.encode());
        tag.put("lower", NbtUtils.writeBlockState(snapshot.lower));
        if (snapshot.upper != null) tag.put("upper", NbtUtils.writeBlockState(snapshot.upper));
        if (snapshot.growth != null) tag.put("growth", growth(snapshot.growth));
        return tag;
    }

    private static Snapshot decode(ServerLevel level, CompoundTag tag) {
        // Tags with any other schema are rejected, not migrated.
        if (tag.getInt("schema") != StarfieldGenomes.SCHEMA) throw new IllegalArgumentException("Unknown transfer schema");
        var entry = StarfieldPlantData.Entry.decode(tag.getCompound("entry"));
        var species = StarfieldCompat.species(entry.type()).orElseThrow();
        var lookup = level.holderLookup(Registries.BLOCK);
        var lower = NbtUtils.readBlockState(lookup, tag.getCompound("lower"));
        var upper = tag.contains("upper") ? NbtUtils.readBlockState(lookup, tag.getCompound("upper")) : null;
        // A form that differs from the type marks forage, which must be a valid forage block,
        // single-block and without growth.
        if (!entry.form().equals(entry.type())) {
            if (!NativeStarfieldSpecials.validForm(entry, lower)
                    || upper != null || tag.contains("growth")) {
                throw new IllegalArgumentException("Invalid native forage snapshot");
            }
            var foragedSeed = ItemStack.parseOptional(level.registryAccess(), entry.seedTemplate());
            if (foragedSeed.isEmpty()
                    || !StarfieldCompat.seed(foragedSeed).orElseThrow().id().equals(entry.type())) {
                throw new IllegalArgumentException("Invalid forage seed template");
            }
            return new Snapshot(entry, lower, null, null);
        }
        // A crop snapshot needs a root block whose registry id is the crop type, and it must not
        // be potted. It must have an upper half exactly when the species has two parts, and that
        // half must be the same block in the UPPER state.
        if (!NativeStarfieldLifecycle.root(lower)
                || !BuiltInRegistries.BLOCK.getKey(lower.getBlock()).equals(entry.type())
                || lower.getValue(StardewCropBlock.POTTED) || species.twoParts() != (upper != null)
                || (upper != null && (upper.getBlock() != lower.getBlock()
                || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER))) {
            throw new IllegalArgumentException("Invalid native block snapshot");
        }
        var seed = ItemStack.parseOptional(level.registryAccess(), entry.seedTemplate());
        if (seed.isEmpty() || !StarfieldCompat.seed(seed).orElseThrow().id().equals(entry.type())) {
            throw new IllegalArgumentException("Invalid native seed template");
        }
        var nativeGrowth = tag.getCompound("growth");
        // Only the six integer fields are required; the boolean flags and the planter UUID fall
        // back to false and null when missing.
        for (var required : new String[] {"phase", "day", "infertile", "version", "lastDay", "lastGiant"}) {
            if (!nativeGrowth.contains(required, Tag.TAG_INT)) throw new IllegalArgumentException("Incomplete native state: " + required);
        }
        var growth = readGrowth(nativeGrowth);
        // infertileProgress is accepted only from 0 to 2. For example, a tag with infertile 3
        // throws, and the trowel keeps its plant.
        if (growth.phase < 0 || growth.dayInPhase < 0
                || growth.infertileProgress < 0 || growth.infertileProgress > 2) {
            throw new IllegalArgumentException("Invalid native phase/progress");
        }
        return new Snapshot(entry, lower, upper, growth);
    }

    /**
     * Booleans are stored as byte tags, which is why decode's TAG_INT check covers only the
     * integer keys. The planter key is written only when a UUID is set.
     */
    static CompoundTag growth(CropGrowthManager.CropGrowthState state) {
        var tag = new CompoundTag();
        tag.putInt("phase", state.phase);
        tag.putInt("day", state.dayInPhase);
        tag.putInt("infertile", state.infertileProgress);
        tag.putBoolean("regrowing", state.regrowing);
        tag.putBoolean("source", state.sourcePhases);
        tag.putInt("version", state.sourcePhaseVersion);
        tag.putInt("lastDay", state.lastDailyDay);
        tag.putBoolean("watered", state.lastDailyWatered);
        tag.putInt("lastGiant", state.lastGiantDay);
        if (state.planterUuid != null) tag.putUUID("planter", state.planterUuid);
        return tag;
    }

    /**
     * Missing keys read as 0 or false, so callers that need a complete state must check the keys
     * first, as decode does.
     */
    private static CropGrowthManager.CropGrowthState readGrowth(CompoundTag tag) {
        var state = new CropGrowthManager.CropGrowthState();
        state.phase = tag.getInt("phase");
        state.dayInPhase = tag.getInt("day");
        state.infertileProgress = tag.getInt("infertile");
        state.regrowing = tag.getBoolean("regrowing");
        state.sourcePhases = tag.getBoolean("source");
        state.sourcePhaseVersion = tag.getInt("version");
        state.lastDailyDay = tag.getInt("lastDay");
        state.lastDailyWatered = tag.getBoolean("watered");
        state.lastGiantDay = tag.getInt("lastGiant");
        state.planterUuid = tag.hasUUID("planter") ? tag.getUUID("planter") : null;
        return state;
    }

    // Independent copy via an NBT round trip
    private static CropGrowthManager.CropGrowthState copy(CropGrowthManager.CropGrowthState state) {
        return readGrowth(growth(state));
    }
}

/*
 * Keeps StarfieldPlantData entries in step with native Starfield crop blocks. ensure creates an
 * entry on demand, taking its seed from the thread-local planting context set by useSeed or from
 * the species' default seed. Block hooks pair up: removing stashes the entry and queues stick
 * drops, restored can put it back within the same tick, and endTick drops sticks for entries that
 * did not return before clearing all per-tick maps. scan reconciles a chunk's entries with its
 * blocks once per plant-data instance. All state is static and shared; reset clears it, including
 * the calling thread's planting context.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.common.block.CropStickVariant;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

final class NativeStarfieldLifecycle {
    /**
     * A root is a crop block that is single-height or the lower half of a double plant.
     */
    static boolean root(BlockState state) {
        return state.getBlock() instanceof StardewCropBlock
            && (!state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER);
    }

    /**
     * Only an upper half is moved down one block; every other position is returned unchanged,
     * whatever its block.
     */
    static BlockPos rootAt(Level level, BlockPos position) {
        var state = level.getBlockState(position);
        return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                ? position.below()
                : position;
    }

    /**
     * Order matters: forage entries win before the root check, crops with block entities and
     * unknown species are skipped, and unwritable positions give empty. An entry of the same type
     * is reused, while one of a different type is replaced with a new one.
     */
    static Optional<StarfieldPlantData.Entry> ensure(ServerLevel level, BlockPos position) {
        position = rootAt(level, position);
        var state = level.getBlockState(position);
        var forage = NativeStarfieldSpecials.forageEntry(level, position);
        if (forage.isPresent()) return forage;
        if (!root(state) || state.hasBlockEntity()) return Optional.empty();
        var type = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (StarfieldCompat.species(type).isEmpty()) return Optional.empty();
        var data = StarfieldPlantData.get(level);
        if (!data.writable(GlobalPos.of(level.dimension(), position))) return Optional.empty();
        var existing = data.get(GlobalPos.of(level.dimension(), position));
        if (existing.isPresent() && existing.get().type().equals(type)) return existing;
        // The planting context is only used when its species matches this block's type; otherwise
        // the species' default seed item becomes the template.
        var source = planting.get();
        var template = source != null && source.species.id().equals(type)
            ? source.seed.copyWithCount(1)
            : new ItemStack(BuiltInRegistries.ITEM.get(
                StarfieldCompat.species(type).orElseThrow().seed()
            ));
        // Reading then writing the genome stamps it onto the template before the template is saved
        // into the entry.
        var genome = StarfieldGenomes.readSeed(template, type);
        StarfieldGenomes.writeSeed(template, type, genome);
        // Each new entry gets a random planting id and an empty stick variant.
        var entry = new StarfieldPlantData.Entry(
            UUID.randomUUID(),
            type,
            genome,
            (CompoundTag) template.save(level.registryAccess()),
            ""
        );
        data.put(level, position, entry);
        return Optional.of(entry);
    }

    /** Bridge-only transient seed context; not a public or plant-keyed API. */
    private record Planting(ItemStack seed, StarfieldCompat.Species species) {}

    /**
     * Set only while useSeed runs the native planting call, so ensure can see which seed stack is
     * being planted on this thread.
     */
    private static final ThreadLocal<Planting> planting = new ThreadLocal<>();

    /**
     * Planting targets the block above the clicked one; an unwritable target or an unreadable seed
     * genome fails before the native action runs.
     */
    static InteractionResult useSeed(
        UseOnContext context, Supplier<InteractionResult> original
    ) {
        if (!(context.getLevel() instanceof ServerLevel level)) return original.get();
        var species = StarfieldCompat.seed(context.getItemInHand());
        if (species.isEmpty()) return original.get();
        var target = GlobalPos.of(level.dimension(), context.getClickedPos().above());
        if (!StarfieldPlantData.get(level).writable(target)) return InteractionResult.FAIL;
        // A single-item copy is taken before the native action can shrink or change the held
        // stack.
        var snapshot = context.getItemInHand().copyWithCount(1);
        try {
            StarfieldGenomes.readSeed(snapshot, species.get().id());
        } catch (RuntimeException exception) {
            MileRia.LOGGER.warn(
                "Starfield seed planting rejected without item/world mutation: {}",
                exception.getMessage()
            );
            return InteractionResult.FAIL;
        }
        // The previous context is restored in finally, so nested planting on the same thread gets
        // its own context back even if the native call throws.
        var previous = planting.get();
        planting.set(new Planting(snapshot, species.get()));
        try {
            var result = original.get();
            // After a consuming action, the snapshot's genome is written back onto the stack still
            // in hand.
            if (result.consumesAction() && !context.getItemInHand().isEmpty()) {
                var genome = StarfieldGenomes.readSeed(snapshot, species.get().id());
                StarfieldGenomes.writeSeed(context.getItemInHand(), species.get().id(), genome);
            }
            return result;
        } finally {
            if (previous == null) planting.remove();
            else planting.set(previous);
        }
    }

    /**
     * Runs only when the block type changes into a root, so state-only updates of the same crop do
     * not call ensure.
     */
    static void placed(BlockState state, Level level, BlockPos position, BlockState old) {
        if (level instanceof ServerLevel server && !state.is(old.getBlock()) && root(state)) {
            ensure(server, position);
        }
    }

    /** Same-tick native destroy+restore compatibility without exposing a public rollback API. */
    private static final Map<GlobalPos, Removed> removedThisTick = new HashMap<>();

    /**
     * Growth holds the growth-state object seen at removal; restored compares it by reference.
     */
    private record Removed(StarfieldPlantData.Entry entry, Object growth) {}

    /**
     * Runs when a root is replaced by a different block: the entry is stashed for restoration, its
     * sticks are queued for dropping, and the data at the position is removed whether or not an
     * entry existed.
     */
    static void removing(BlockState state, Level level, BlockPos position, BlockState replacement) {
        if (level instanceof ServerLevel server && !state.is(replacement.getBlock()) && root(state)) {
            var data = StarfieldPlantData.get(server);
            data.get(GlobalPos.of(level.dimension(), position)).ifPresent(entry -> {
                removedThisTick.put(
                    GlobalPos.of(level.dimension(), position.immutable()),
                    new Removed(entry, CropGrowthManager.get(server).getState(level, position))
                );
                detached(server, position, entry);
            });
            data.remove(server, position);
        }
    }

    /**
     * The stash is removed in every case; the entry returns only if the growth object is the same
     * instance and the block's id still matches the entry type.
     */
    static void restored(ServerLevel level, BlockPos position, Object currentGrowth) {
        var removed = removedThisTick.remove(GlobalPos.of(level.dimension(), position));
        if (removed == null || removed.growth != currentGrowth
            || !BuiltInRegistries.BLOCK.getKey(level.getBlockState(position).getBlock()).equals(removed.entry.type())) {
            return;
        }
        StarfieldPlantData.get(level).put(level, position, removed.entry);
    }

    /** Detached stick variants survive edits; disposition is decided at end-of-tick. */
    private record Attachment(
        GlobalPos position,
        StarfieldPlantData.Entry entry
    ) {}

    /**
     * Keyed by planting id, so detaching the same planting again replaces the earlier position.
     */
    private static final Map<UUID, Attachment> detached
        = new HashMap<>();
    /**
     * Planting ids here get no stick drop at end of tick.
     */
    private static final Set<UUID> consumed = new HashSet<>();
    /**
     * Weak keys let unloaded chunk objects be collected; the value is the plant-data instance the
     * chunk was last scanned against.
     */
    private static final Map<LevelChunk, StarfieldPlantData>
        scannedChunks = new WeakHashMap<>();

    /**
     * Each queued attachment drops its stick item at the block centre with a 0.2 upward velocity,
     * unless it has no sticks, was consumed, the level or chunk is not loaded, the same planting
     * id is back at the position, or block drops are disabled. The per-tick maps are cleared even
     * when compat is disabled.
     */
    static void endTick() {
        if (CompatConfig.enableStarfield) {
            for (var attachment : detached.values()) {
                var entry = attachment.entry();
                GlobalPos key = attachment.position();
                if (entry.sticks().isEmpty() || consumed.contains(entry.plantingId())) continue;
                var server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) {
                    continue;
                }
                var level = server.getLevel(key.dimension());
                if (level == null || !level.hasChunkAt(key.pos())) continue;
                var data = StarfieldPlantData.get(level);
                if (data.get(key).filter(current -> current.plantingId().equals(entry.plantingId())).isPresent()
                    || !level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
                    continue;
                }
                // The stored variant name is upper-cased to the enum constant, e.g. "iron" becomes
                // IRON.
                var stick = CropStickVariant.valueOf(
                    entry.sticks().toUpperCase(Locale.ROOT)
                );
                var drop = new ItemEntity(
                    level,
                    key.pos().getX() + 0.5,
                    key.pos().getY() + 0.5,
                    key.pos().getZ() + 0.5,
                    CropStickVariant.toItem(stick),
                    0,
                    0.2,
                    0
                );
                drop.setDefaultPickUpDelay();
                level.addFreshEntity(drop);
            }
        }
        detached.clear();
        consumed.clear();
        removedThisTick.clear();
        // Cached scans are dropped while compat is disabled so every chunk is scanned again once
        // it is enabled.
        if (!CompatConfig.enableStarfield) {
            invalidateScans();
        }
    }

    static void consumed(UUID plantingId) {
        consumed.add(plantingId);
    }

    static void detached(ServerLevel level, BlockPos position, StarfieldPlantData.Entry entry) {
        if (!entry.sticks().isEmpty()) {
            detached.put(
                entry.plantingId(),
                new Attachment(GlobalPos.of(level.dimension(), position.immutable()), entry)
            );
        }
    }

    static void reset() {
        removedThisTick.clear();
        detached.clear();
        consumed.clear();
        planting.remove();
        invalidateScans();
    }

    static void invalidateScans() {
        scannedChunks.clear();
    }

    /**
     * A chunk is skipped only when it was scanned against this same data instance, so a new data
     * instance forces a rescan.
     */
    static void scan(ServerLevel level, LevelChunk chunk) {
        var data = StarfieldPlantData.get(level);
        if (scannedChunks.get(chunk) == data) return;
        data.inChunk(level, chunk.getPos()).forEach((position, entry) -> {
            // && binds tighter than ||: an entry is removed when its block is neither a root nor a
            // valid special form, or when the block id differs from the entry's form.
            if (!root(level.getBlockState(position.pos()))
                && !NativeStarfieldSpecials.validForm(
                    entry,
                    level.getBlockState(position.pos())
                )
                || !BuiltInRegistries.BLOCK.getKey(level.getBlockState(position.pos()).getBlock())
                    .equals(entry.form())) {
                data.remove(level, position.pos());
            }
        });
        for (int sectionIndex = 0; sectionIndex < chunk.getSections().length; sectionIndex++) {
            var section = chunk.getSections()[sectionIndex];
            // maybeHas lets sections whose palette cannot hold a root skip the 4096-block walk.
            if (!section.maybeHas(NativeStarfieldLifecycle::root)) continue;
            // Section Y times 16 gives the section's lowest block Y, e.g. section -4 starts at Y
            // -64.
            int sectionY = chunk.getSectionYFromSectionIndex(sectionIndex) << 4;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        if (root(section.getBlockState(x, y, z))) {
                            ensure(
                                level,
                                chunk.getPos().getWorldPosition().offset(x, sectionY + y, z)
                            );
                        }
                    }
                }
            }
        }
        scannedChunks.put(chunk, data);
    }

    /**
     * Accepts only the four listed variants, the empty string clearing the sticks; the entry is
     * rewritten at the root with every other field copied.
     */
    static boolean sticks(ServerLevel level, BlockPos position, String variant) {
        if (!List.of("", "wooden", "iron", "obsidian").contains(variant)) {
            return false;
        }
        var entry = ensure(level, position);
        if (entry.isEmpty()) return false;
        var current = entry.get();
        StarfieldPlantData.get(level).put(
            level,
            rootAt(level, position),
            new StarfieldPlantData.Entry(
                current.plantingId(),
                current.type(),
                current.genome(),
                current.seedTemplate(),
                variant,
                current.form()
            )
        );
        return true;
    }

    /**
     * The stored template is parsed, given the entry's genome, and returned as a single item; a
     * template that fails to parse is logged and gives empty.
     */
    static Optional<ItemStack> seed(ServerLevel level, BlockPos position) {
        return NativeStarfieldLifecycle.ensure(level, position).flatMap(entry -> {
            var seed = ItemStack.parseOptional(
                level.registryAccess(),
                entry.seedTemplate()
            );
            if (seed.isEmpty()) {
                MileRia.LOGGER.warn(
                    "Invalid Starfield seed template preserved for {}", entry.type()
                );
                return Optional.empty();
            }
            StarfieldGenomes.writeSeed(seed, entry.type(), entry.genome());
            return Optional.of(seed.copyWithCount(1));
        });
    }
}

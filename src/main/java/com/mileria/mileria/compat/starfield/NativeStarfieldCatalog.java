/*
 * Builds and serves a catalog of native crop species and forwards every other compatibility hook
 * to the NativeStarfield helper classes. refresh walks the block registry and keeps each
 * StardewCropBlock in the stardewcraft namespace that passes validation. The results are published
 * in one volatile snapshot swap, and a crop that fails validation becomes a diagnostic instead of
 * an entry. The lookups species, seed and inspect read whichever snapshot is current, so they
 * return empty results until the first refresh. inspect checks forage entries before runtime crop
 * state and records each distinct metadata rejection once in providerFailures, which diagnostics
 * appends to the refresh-time list.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.stardew.craft.api.v1.agriculture.StardewAgricultureDataApi;
import com.stardew.craft.api.v1.agriculture.StardewCropData;
import com.stardew.craft.api.v1.agriculture.StardewCropRuntime;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.crop.WildSeedCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.event.FarmAreaProtectionEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NativeStarfieldCatalog implements StarfieldCompat.Bridge {
    @Override
    public void consumed(final UUID plantingId) {
        NativeStarfieldLifecycle.consumed(plantingId);
    }

    @Override
    public Optional<?> production(final Object machine, final ItemStack input,
                                  final Optional<?> plan) {
        return NativeStarfieldProduction.prepare(machine, input, plan);
    }

    @Override
    public ItemStack automation(final ServerLevel level, final BlockPos pos,
                                final Consumer<ItemStack> output,
                                final Function<Consumer<ItemStack>, ItemStack> delegate) {
        return NativeStarfieldAutomation.collect(level, pos, output, delegate);
    }

    @Override
    public void giantBegin() {
        NativeStarfieldGiants.begin();
    }

    @Override
    public void giantEnd() {
        NativeStarfieldGiants.end();
    }

    @Override
    public List<?> giantPlan(final Object context, final List<?> crops,
                             final List<?> positions) {
        return NativeStarfieldGiants.plan(context, crops, positions);
    }

    @Override
    public void giantCommit(final ServerLevel level) {
        NativeStarfieldGiants.commit(level);
    }

    @Override
    public void transformed(final ServerLevel level, final BlockPos root,
                            final Runnable original) {
        NativeStarfieldSpecials.transformed(level, root, original);
    }

    @Override
    public void forageRemoving(final BlockState state, final Level level,
                               final BlockPos pos, final BlockState replacement) {
        NativeStarfieldSpecials.removing(state, level, pos, replacement);
    }

    @Override
    public boolean soilAdvance(final ServerLevel level, final BlockPos root,
                               final boolean infertile,
                               final BooleanSupplier original) {
        return NativeStarfieldResilience.soil(level, root, infertile, original);
    }

    @Override
    public boolean seasonPaused(final ServerLevel level, final BlockPos root,
                                final BlockState state) {
        return NativeStarfieldResilience.paused(level, root, state);
    }

    @Override
    public Collection<BlockPos> giantSeasonEligible(final ServerLevel level,
                                                    final Collection<BlockPos> eligible, final int day,
                                                    final boolean offline) {
        return NativeStarfieldResilience.giantEligible(level, eligible, day, offline);
    }

    @Override
    public Optional<CompoundTag> inspection(final ServerLevel level, final BlockPos pos) {
        return NativeStarfieldInspection.read(level, pos);
    }

    @Override
    public boolean mayUseTools(final ServerPlayer player, final BlockPos pos) {
        // Tool use is allowed exactly where the farm-area protection would let this player modify
        // decoration, checked in the player's own server level.
        return FarmAreaProtectionEvents.canModifyDecorationAt(player,
                player.serverLevel(), pos);
    }

    @Override
    public void harvest(final ServerLevel level, final BlockPos pos,
                        final Player player, final Runnable complete) {
        NativeStarfieldHarvest.harvest(level, pos, player, complete);
    }

    @Override
    public InteractionResult useSeed(final UseOnContext context,
                                     final Supplier<InteractionResult> delegate) {
        return NativeStarfieldLifecycle.useSeed(context, delegate);
    }

    @Override
    public Optional<InteractionResult> trowel(final UseOnContext context) {
        return NativeStarfieldTransfer.use(context);
    }

    @Override
    public Optional<InteractionResult> sticks(final UseOnContext context) {
        return NativeStarfieldSticks.use(context);
    }

    @Override
    public Optional<StarfieldPlantData.Entry> planting(final ServerLevel level,
                                                       final BlockPos pos) {
        return NativeStarfieldLifecycle.ensure(level, pos);
    }

    @Override
    public Optional<ItemStack> seedFromPlant(final ServerLevel level,
                                             final BlockPos pos) {
        return NativeStarfieldLifecycle.seed(level, pos);
    }

    @Override
    public boolean setSticks(final ServerLevel level, final BlockPos pos,
                             final String variant) {
        return NativeStarfieldLifecycle.sticks(level, pos, variant);
    }

    @Override
    public void scan(final ServerLevel level, final LevelChunk chunk) {
        NativeStarfieldLifecycle.scan(level, chunk);
    }

    @Override
    public void placed(final BlockState state, final Level level, final BlockPos pos,
                       final BlockState previous) {
        NativeStarfieldLifecycle.placed(state, level, pos, previous);
    }

    @Override
    public void removing(final BlockState state, final Level level, final BlockPos pos,
                         final BlockState replacement) {
        NativeStarfieldLifecycle.removing(state, level, pos, replacement);
    }

    @Override
    public void restored(final ServerLevel level, final BlockPos pos,
                         final Object growthState) {
        NativeStarfieldLifecycle.restored(level, pos, growthState);
    }

    @Override
    public void endTick() {
        // Clears the lifecycle's per-tick state, then drops any giant-formation frames still on
        // the calling thread so an unbalanced giantBegin cannot carry over into the next tick.
        NativeStarfieldLifecycle.endTick();
        NativeStarfieldGiants.reset();
    }

    @Override
    public void reset() {
        NativeStarfieldLifecycle.reset();
        NativeStarfieldGiants.reset();
    }

    /**
     * Metadata naming any season outside these four lowercase names is rejected, which excludes or
     * hides that crop.
     */
    private static final Set<String> SEASONS = Set.of("spring", "summer", "fall", "winter");

    /**
     * byId is keyed by crop block id and bySeed by seed item id, and both hold the same Species
     * objects; ordered is sorted by id string, and diagnostics holds the refresh-time exclusion
     * messages.
     */
    private record Snapshot(Map<ResourceLocation, StarfieldCompat.Species> byId,
                            Map<ResourceLocation, StarfieldCompat.Species> bySeed,
                            List<StarfieldCompat.Species> ordered, List<String> diagnostics) {
    }

    /**
     * Volatile so a lookup on another thread sees either the old snapshot or the fully built new
     * one; it starts empty, so lookups before refresh find nothing.
     */
    private volatile Snapshot snapshot = new Snapshot(Map.of(), Map.of(), List.of(), List.of());
    /**
     * Concurrent set of metadata rejections found during inspect; because a set drops duplicates,
     * each distinct message is logged once until the next refresh clears it.
     */
    private final Set<String> providerFailures = ConcurrentHashMap.newKeySet();

    @Override
    public void refresh(final ServerLevel level) {
        NativeStarfieldLifecycle.invalidateScans();
        final var byId = new HashMap<ResourceLocation, StarfieldCompat.Species>();
        final var bySeed = new HashMap<ResourceLocation, StarfieldCompat.Species>();
        final var diagnostics = new ArrayList<String>();
        // Every non-air item is wrapped once in a stack so that each crop's isSeedItem test can
        // scan the whole list, which costs crops × items tests per refresh.
        final var stacks = BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR)
                .map(ItemStack::new).toList();

        for (final var block : BuiltInRegistries.BLOCK) {
            final var id = BuiltInRegistries.BLOCK.getKey(block);
            // Blocks outside the stardewcraft namespace, or that are not StardewCropBlock, are
            // skipped without a diagnostic.
            if (!id.getNamespace().equals("stardewcraft") || !(block instanceof StardewCropBlock crop)) {
                continue;
            }
            try {
                // A crop must accept exactly one item as seed: one with no matching item, or with
                // two, is excluded rather than given an arbitrary pick.
                final var seedStacks = stacks.stream().filter(crop::isSeedItem).toList();
                if (seedStacks.size() != 1) {
                    throw new IllegalArgumentException("Expected exactly one native seed, found " + seedStacks.size());
                }
                final var seedId = BuiltInRegistries.ITEM.getKey(seedStacks.getFirst().getItem());
                // The clone stack of the default state is used as both icon and fruit id; an empty
                // stack excludes the crop.
                final var icon = crop.getCloneItemStack(level, BlockPos.ZERO, crop.defaultBlockState());
                if (icon.isEmpty()) {
                    throw new IllegalArgumentException("Native crop icon is empty");
                }
                final var fruitId = BuiltInRegistries.ITEM.getKey(icon.getItem());
                // Display phases must be non-empty and non-negative, so for example [1, 2, -1]
                // sends the crop to diagnostics.
                final var phases = Arrays.stream(crop.getPhaseDaysForDisplay()).boxed().toList();
                if (phases.isEmpty() || phases.stream().anyMatch(day -> day < 0)) {
                    throw new IllegalArgumentException("Invalid native display phases " + phases);
                }
                // Wild-seed crops get no produce but keep fruitId as their icon; regrow days is -1
                // when the crop cannot regrow; the double-block flag comes from the
                // DOUBLE_BLOCK_HALF property; and metadata may throw, which also excludes the
                // crop.
                final var species = new StarfieldCompat.Species(id, seedId,
                        block instanceof WildSeedCropBlock ? Optional.empty() : Optional.of(fruitId), fruitId, phases,
                        crop.canRegrowForDisplay() ? crop.getRegrowDaysForDisplay() : -1,
                        crop.defaultBlockState().hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF),
                        crop.requiresScytheHarvest(), block instanceof WildSeedCropBlock,
                        metadata(StardewAgricultureDataApi.crop(crop.defaultBlockState())));
                // The check runs before either put, so when two crops share a seed the first one
                // registered keeps both map entries and the later one is excluded.
                if (bySeed.containsKey(seedId)) {
                    throw new IllegalArgumentException("Native seed is ambiguous: " + seedId);
                }
                byId.put(id, species);
                bySeed.put(seedId, species);
            } catch (final RuntimeException exception) {
                diagnostics.add(id + ": " + exception.getMessage());
            }
        }

        // Sorting by id string gives a stable order that does not depend on HashMap iteration.
        final var ordered = byId.values().stream().sorted(Comparator.comparing(species -> species.id().toString())).toList();
        // A single assignment publishes all four immutable copies together, so readers never see
        // byId and bySeed from different refreshes.
        snapshot = new Snapshot(Map.copyOf(byId), Map.copyOf(bySeed), ordered, List.copyOf(diagnostics));
        // Earlier rejections described the previous catalog, so they are cleared only after the
        // new snapshot is in place.
        providerFailures.clear();
        diagnostics.forEach(diagnostic -> MileRia.LOGGER.warn(
                "Starfield crop excluded from compatibility catalog: {}", diagnostic));
        MileRia.LOGGER.info("Starfield compatibility catalog: {} native crops, {} invalid entries", ordered.size(), diagnostics.size());
    }

    /**
     * Returns empty when the crop has no agriculture data, which is still accepted. Otherwise it
     * requires known seasons, non-negative phase days and experience, regrowDays of at least -1,
     * real non-air seed and produce items, and a grab or scythe harvest method. Any violation
     * throws IllegalArgumentException to the caller's diagnostics.
     */
    private static Optional<StarfieldCompat.Metadata> metadata(final StardewCropData data) {
        if (data == null) {
            return Optional.empty();
        }
        if (data.seasons().stream().anyMatch(season -> !SEASONS.contains(season))) {
            throw new IllegalArgumentException("Unknown season in metadata: " + data.seasons());
        }
        // -1 is allowed for regrowDays, the same value refresh uses for crops that cannot regrow.
        if (data.phaseDays().stream().anyMatch(day -> day < 0) || data.regrowDays() < -1
                || data.farmingExperience() < 0) {
            throw new IllegalArgumentException("Invalid phase/regrowth/experience metadata");
        }
        requireItem(data.seed(), "metadata seed");
        requireItem(data.produce(), "metadata produce");
        if (!Set.of(ResourceLocation.parse("stardewcraft:grab"),
                ResourceLocation.parse("stardewcraft:scythe")).contains(data.harvestMethod())) {
            throw new IllegalArgumentException("Unknown harvest method: " + data.harvestMethod());
        }
        return Optional.of(new StarfieldCompat.Metadata(data.seasons(), data.phaseDays(),
                data.regrowDays(), data.farmingExperience(), data.harvestMethod(),
                data.produce(), data.seed()));
    }

    /**
     * Fails for a null id, an id missing from the item registry, or one that resolves to air.
     */
    private static void requireItem(final ResourceLocation id, final String role) {
        if (id == null || BuiltInRegistries.ITEM.getOptional(id)
                .filter(item -> item != Items.AIR).isEmpty()) {
            throw new IllegalArgumentException("Unknown " + role + ": " + id);
        }
    }

    @Override
    public List<StarfieldCompat.Species> species() {
        return snapshot.ordered();
    }

    @Override
    public Optional<StarfieldCompat.Species> species(final ResourceLocation id) {
        return Optional.ofNullable(snapshot.byId().get(id));
    }

    @Override
    public Optional<StarfieldCompat.Species> seed(final ItemStack stack) {
        // Matches by the stack's item registry key only, so count and components play no part.
        return Optional.ofNullable(snapshot.bySeed().get(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    @Override
    public Optional<StarfieldCompat.Plant> inspect(final Level level, final BlockPos pos) {
        // Forage is checked first and only on a server level; a forage plant is reported as a
        // mature ROOT part at visual stage 3 with no metadata.
        if (level instanceof final ServerLevel serverLevel) {
            final var forage = NativeStarfieldSpecials.forageEntry(serverLevel, pos);
            if (forage.isPresent()) {
                return species(forage.get().type()).map(species -> new StarfieldCompat.Plant(species, pos,
                        StarfieldCompat.Part.ROOT, 3, true, Optional.empty()));
            }
        }
        // A null runtime state means the position holds no native crop.
        final var state = StardewCropRuntime.inspect(level, pos);
        if (state == null) {
            return Optional.empty();
        }
        // Crops excluded at refresh, or added since, resolve to no species and so are not
        // reported.
        final var species = snapshot.byId().get(state.typeId());
        if (species == null) {
            return Optional.empty();
        }
        try {
            // Metadata is re-read for the real root position and state rather than the default
            // state, so it can fail here even though refresh accepted the crop. Part.valueOf
            // throws on an unknown part name, and that case is caught below as well.
            final var metadata = metadata(StardewAgricultureDataApi.crop(level, state.root(),
                    level.getBlockState(state.root())));
            return Optional.of(new StarfieldCompat.Plant(species, state.root(),
                    StarfieldCompat.Part.valueOf(state.part().name()),
                    state.visualStage(), state.mature(), metadata));
        } catch (final RuntimeException exception) {
            final var diagnostic = species.id() + ": " + exception.getMessage();
            // add returns false for a message already recorded, so a failing plant inspected every
            // tick logs only once.
            if (providerFailures.add(diagnostic)) {
                MileRia.LOGGER.warn("Starfield crop metadata rejected at {}: {}",
                        state.root(), diagnostic);
            }
            return Optional.empty();
        }
    }

    @Override
    public Optional<StarfieldCompat.Soil> soil(final BlockState state) {
        // Only states that TerrainSoils says support crops yield soil traits; every other state
        // yields empty.
        return TerrainSoils.cropSupport(state)
                ? Optional.of(new StarfieldCompat.Soil(TerrainSoils.sandy(state),
                TerrainSoils.infertile(state), TerrainSoils.blocksSprinklers(state)))
                : Optional.empty();
    }

    @Override
    public List<String> diagnostics() {
        // Refresh-time diagnostics come first, then inspect-time failures sorted for a stable
        // order, and the result is returned as an immutable copy.
        final var result = new ArrayList<>(snapshot.diagnostics());
        result.addAll(providerFailures.stream().sorted().toList());
        return List.copyOf(result);
    }
}

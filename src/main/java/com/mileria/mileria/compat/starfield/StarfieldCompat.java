/*
 * Gates an optional integration with another mod behind a config flag and an exact version check,
 * and forwards gameplay hooks to a Bridge implementation that is loaded by reflection. register
 * wires the listeners. onAboutToStart clears old state and loads the bridge, a refresh at server
 * start or datapack reload marks it READY, and onStopped tears it down. Most forwarding methods
 * reach the bridge only when isActive holds; otherwise they run the caller's original behaviour or
 * return an empty result. While inactive, removing, restored and transformed still keep
 * StarfieldPlantData entries consistent themselves, and onBreak and onDrops pass entries through
 * maps that are cleared at the end of every server tick.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.compat.ExternalCrossBreedingSupport;
import com.mileria.mileria.api.compat.ExternalHarvestSupport;
import com.mileria.mileria.api.compat.ExternalIrrigationSupport;
import com.mileria.mileria.api.compat.ExternalSeedSupport;
import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.item.ClipperItem;
import com.mileria.mileria.common.item.CropSticksItem;
import com.mileria.mileria.common.item.MagnifyingGlassItem;
import com.mileria.mileria.common.item.RakeItem;
import com.mileria.mileria.common.item.SeedBagItem;
import com.mileria.mileria.common.item.TrowelItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StarfieldCompat {
    /**
     * Compatibility is an exact string match against this set, so any other version string,
     * including a near variant of a listed one, counts as unverified.
     */
    private static final Set<String> VERIFIED_VERSIONS = Set.of("0.6.3fix1");
    /**
     * Set only in onAboutToStart and cleared on stop or on a failed refresh; volatile so a
     * reference written on one thread is seen by readers on others.
     */
    private static volatile Bridge bridge;
    /**
     * A successful bridge load leaves this at NOT_STARTED; only a successful refresh moves it to
     * READY, and isActive requires READY.
     */
    private static volatile Status status = Status.NOT_STARTED;
    /**
     * Holds plant entries removed while the integration is inactive, keyed by dimension and root,
     * so restored can put them back later in the same tick; onEndTick empties it every tick.
     */
    private static final Map<GlobalPos, StarfieldPlantData.Entry> inactiveRemovals = new HashMap<>();
    /**
     * Carries entries with crop sticks from onBreak to onDrops for the same broken root, so the
     * drop handler can add the stick item; emptied at every tick end.
     */
    private static final Map<GlobalPos, StarfieldPlantData.Entry> brokenSticks = new HashMap<>();

    private StarfieldCompat() {
    }

    public enum Status {
        NOT_STARTED,
        ABSENT,
        DISABLED,
        INCOMPATIBLE,
        FAILED,
        READY
    }

    public enum Part {
        ROOT, UPPER, EXTENSION
    }

    /**
     * The compact constructor copies both lists, so the record never changes when the caller later
     * changes the lists it passed in; List.copyOf also rejects a null list or null elements.
     */
    public record Metadata(List<String> seasons, List<Integer> phaseDays, int regrowDays,
                           int farmingExperience, ResourceLocation harvestMethod, ResourceLocation produce,
                           ResourceLocation seed) {
        public Metadata {
            seasons = List.copyOf(seasons);
            phaseDays = List.copyOf(phaseDays);
        }
    }

    /**
     * Only nativePhaseDays is defensively copied here; the Optional metadata carries its own
     * copies through the Metadata constructor.
     */
    public record Species(ResourceLocation id, ResourceLocation seed, Optional<ResourceLocation> produce,
                          ResourceLocation icon, List<Integer> nativePhaseDays, int nativeRegrowDays,
                          boolean twoParts, boolean requiresScythe, boolean seasonalForage,
                          Optional<Metadata> metadata) {
        public Species {
            nativePhaseDays = List.copyOf(nativePhaseDays);
        }
    }

    /**
     * root is made immutable so a mutable position passed in cannot shift the stored root
     * afterwards.
     */
    public record Plant(Species species, BlockPos root, Part part, int visualStage, boolean mature,
                        Optional<Metadata> metadata) {
        public Plant {
            root = root.immutable();
        }
    }

    public record Soil(boolean sandy, boolean infertile, boolean blocksSprinklers) {
    }

    /**
     * A nested holder, so the mod-list lookup runs once, when VERSION or AVAILABLE is first read.
     * The version is left empty when no mod with that id is loaded, and register reads an empty
     * version as ABSENT.
     */
    private static final class Dependency {
        private static final String VERSION = ModList.get().getMods().stream()
                .filter(mod -> mod.getModId().equals("stardewcraft"))
                .map(mod -> mod.getVersion().toString())
                .findFirst()
                .orElse("");
        private static final boolean AVAILABLE = isVerifiedVersion(VERSION);
    }

    /**
     * Contract between this class and the reflectively loaded implementation. Machine, context and
     * plant arguments are typed as Object or wildcards, and hooks that can fall back receive the
     * original behaviour as a supplier, function or runnable.
     */
    interface Bridge {
        void consumed(UUID plantingId);

        Optional<?> production(Object machine, ItemStack input, Optional<?> original);

        ItemStack automation(ServerLevel level, BlockPos machine, Consumer<ItemStack> output,
                             Function<Consumer<ItemStack>, ItemStack> original);

        void giantBegin();

        void giantEnd();

        /**
         * Returns the change list to apply; the inactive fallback in giantPlan returns the given
         * changes unchanged.
         */
        List<?> giantPlan(Object context, List<?> plants, List<?> changes);

        void giantCommit(ServerLevel level);

        void transformed(ServerLevel level, BlockPos root, Runnable transform);

        void forageRemoving(BlockState old, Level level, BlockPos pos, BlockState next);

        boolean soilAdvance(ServerLevel level, BlockPos root, boolean infertile, BooleanSupplier original);

        boolean seasonPaused(ServerLevel level, BlockPos root, BlockState state);

        Collection<BlockPos> giantSeasonEligible(ServerLevel level, Collection<BlockPos> roots, int day, boolean offline);

        Optional<CompoundTag> inspection(ServerLevel level, BlockPos position);

        boolean mayUseTools(ServerPlayer player, BlockPos position);

        void harvest(ServerLevel level, BlockPos position, Player player, Runnable original);

        InteractionResult useSeed(UseOnContext context, Supplier<InteractionResult> original);

        Optional<InteractionResult> trowel(UseOnContext context);

        Optional<InteractionResult> sticks(UseOnContext context);

        Optional<StarfieldPlantData.Entry> planting(ServerLevel level, BlockPos position);

        Optional<ItemStack> seedFromPlant(ServerLevel level, BlockPos position);

        boolean setSticks(ServerLevel level, BlockPos position, String variant);

        void scan(ServerLevel level, LevelChunk chunk);

        void placed(BlockState state, Level level, BlockPos pos, BlockState old);

        void removing(BlockState old, Level level, BlockPos pos, BlockState next);

        void restored(ServerLevel level, BlockPos pos, Object restored);

        void endTick();

        void reset();

        void refresh(ServerLevel level);

        List<Species> species();

        Optional<Species> species(ResourceLocation id);

        Optional<Species> seed(ItemStack stack);

        Optional<Plant> inspect(Level level, BlockPos position);

        Optional<Soil> soil(BlockState state);

        List<String> diagnostics();
    }

    /**
     * Reading the flag triggers the one-time initialization of the Dependency holder.
     */
    public static boolean isAvailable() {
        return Dependency.AVAILABLE;
    }

    /**
     * The plant-sync registration is added before the availability check, so it is wired even when
     * the dependency is missing or unverified. With an unverified version the status becomes
     * INCOMPATIBLE and a warning is logged; with no version it becomes ABSENT silently.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(StarfieldPlantSync::register);
        if (!isAvailable()) {
            status = Dependency.VERSION.isEmpty() ? Status.ABSENT : Status.INCOMPATIBLE;
            if (status == Status.INCOMPATIBLE) {
                MileRia.LOGGER.warn(
                        "Starfield compatibility is inactive: unverified version {} (verified: {}). Native crops are unchanged.",
                        Dependency.VERSION, VERIFIED_VERSIONS);
            }
            return;
        }
        // enqueueWork defers seed installation to the main thread after parallel common setup.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(StarfieldCompat::installSeeds));
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onAboutToStart);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onStarted);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onDatapackSync);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onStopped);
        NeoForge.EVENT_BUS.addListener(StarfieldPlantSync::sent);
        NeoForge.EVENT_BUS.addListener(StarfieldPlantSync::unwatch);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onEndTick);
        NeoForge.EVENT_BUS.addListener(StarfieldCompat::onLogout);
        // The last three listeners run at the lowest priority and are not called for events
        // already canceled by earlier listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, StarfieldCompat::onRightClick);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, StarfieldCompat::onBreak);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, StarfieldCompat::onDrops);
    }

    /**
     * Checks the config and the version again, then registers four providers by class name. If a
     * later class fails to load, the providers registered before it stay registered and the
     * failure is only logged.
     */
    private static void installSeeds() {
        if (!CompatConfig.enableStarfield) {
            return;
        }
        Optional<? extends ModContainer> mod = ModList.get().getModContainerById("stardewcraft");
        if (mod.isEmpty() || !isVerifiedVersion(mod.get().getModInfo().getVersion().toString())) {
            return;
        }
        try {
            ExternalSeedSupport.register((ExternalSeedSupport.Provider) Class
                    .forName("com.mileria.mileria.compat.starfield.NativeStarfieldSeeds")
                    .getConstructor().newInstance());
            ExternalIrrigationSupport.register((ExternalIrrigationSupport.Provider) Class
                    .forName("com.mileria.mileria.compat.starfield.NativeStarfieldIrrigation")
                    .getConstructor().newInstance());
            ExternalCrossBreedingSupport.register((ExternalCrossBreedingSupport.Provider) Class
                    .forName("com.mileria.mileria.compat.starfield.NativeStarfieldBreeding")
                    .getConstructor().newInstance());
            ExternalHarvestSupport.register((ExternalHarvestSupport.Provider) Class
                    .forName("com.mileria.mileria.compat.starfield.NativeStarfieldAutomation")
                    .getConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError failure) {
            MileRia.LOGGER.error("Cannot register optional Starfield seed/irrigation/breeding/harvest support", failure);
        }
    }

    /**
     * Everything from a previous server session is cleared before the new checks, so stale entries
     * or an old bridge never carry over into a new world.
     */
    private static void onAboutToStart(ServerAboutToStartEvent event) {
        StarfieldPlantSync.reset();
        inactiveRemovals.clear();
        brokenSticks.clear();
        bridge = null;
        if (!CompatConfig.enableStarfield) {
            status = Status.DISABLED;
            return;
        }
        Optional<? extends ModContainer> mod = ModList.get().getModContainerById("stardewcraft");
        if (mod.isEmpty()) {
            status = Status.ABSENT;
            return;
        }
        String version = mod.get().getModInfo().getVersion().toString();
        if (!isVerifiedVersion(version)) {
            status = Status.INCOMPATIBLE;
            MileRia.LOGGER.warn(
                    "Starfield compatibility is inactive: unverified version {} (verified: {}). Native crops are unchanged.",
                    version, VERIFIED_VERSIONS);
            return;
        }
        try {
            bridge = (Bridge) Class.forName("com.mileria.mileria.compat.starfield.NativeStarfieldCatalog")
                    .getConstructor().newInstance();
            // Loading alone does not activate hooks; refresh must succeed first to set READY.
            status = Status.NOT_STARTED;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            status = Status.FAILED;
            MileRia.LOGGER.error("Cannot load verified Starfield compatibility; native crops are unchanged", exception);
        }
    }

    public static boolean isVerifiedVersion(String version) {
        return VERIFIED_VERSIONS.contains(version);
    }

    private static void onStarted(ServerStartedEvent event) {
        refresh(event.getServer().overworld());
    }

    /**
     * A null player marks a sync to all players after a datapack reload, so the catalog is
     * refreshed once then and not for each joining player.
     */
    private static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() == null) {
            refresh(event.getPlayerList().getServer().overworld());
        }
    }

    /**
     * The bridge is reset before being dropped, and mutation complexities are invalidated because
     * the set of species available for breeding no longer comes from the bridge.
     */
    private static void onStopped(ServerStoppedEvent event) {
        if (bridge != null) {
            bridge.reset();
        }
        StarfieldPlantSync.reset();
        inactiveRemovals.clear();
        brokenSticks.clear();
        bridge = null;
        status = Status.NOT_STARTED;
        AgriApi.getMutationHandler().invalidateComplexities();
    }

    /**
     * Works on a local copy so a concurrent clear cannot cause a null call. When the config is off
     * it returns without touching status. Success marks READY; failure drops the bridge and marks
     * FAILED. Complexities are invalidated in both cases since the species set changed.
     */
    public static void refresh(ServerLevel level) {
        Bridge active = bridge;
        if (active == null || !CompatConfig.enableStarfield) {
            return;
        }
        try {
            active.refresh(level);
            status = Status.READY;
            AgriApi.getMutationHandler().invalidateComplexities();
        } catch (LinkageError | RuntimeException exception) {
            bridge = null;
            status = Status.FAILED;
            MileRia.LOGGER.error("Starfield catalog refresh failed; compatibility is inactive and native crops are unchanged", exception);
            AgriApi.getMutationHandler().invalidateComplexities();
        }
    }

    /**
     * Reports DISABLED whenever the config flag is off, whatever the stored status is.
     */
    public static Status status() {
        return CompatConfig.enableStarfield ? status : Status.DISABLED;
    }

    /**
     * Like the other forwarders, the supplied original decides the result when the integration is
     * not active.
     */
    public static boolean soilAdvance(ServerLevel level, BlockPos root, boolean infertile, BooleanSupplier original) {
        return isActive() ? active().soilAdvance(level, root, infertile, original) : original.getAsBoolean();
    }

    public static boolean seasonPaused(ServerLevel level, BlockPos root, BlockState state) {
        return isActive() && active().seasonPaused(level, root, state);
    }

    public static Collection<BlockPos> giantSeasonEligible(ServerLevel level, Collection<BlockPos> roots, int day, boolean offline) {
        // When inactive, all given roots stay eligible, and the same collection is returned.
        return isActive() ? active().giantSeasonEligible(level, roots, day, offline) : roots;
    }

    public static void giantBegin() {
        if (isActive()) {
            active().giantBegin();
        }
    }

    public static Optional<?> production(Object machine, ItemStack input, Optional<?> original) {
        return isActive() ? active().production(machine, input, original) : original;
    }

    public static ItemStack automation(ServerLevel level, BlockPos machine, Consumer<ItemStack> insert, Function<Consumer<ItemStack>, ItemStack> original) {
        return isActive() ? active().automation(level, machine, insert, original) : original.apply(insert);
    }

    public static void giantEnd() {
        if (isActive()) {
            active().giantEnd();
        }
    }

    public static List<?> giantPlan(Object context, List<?> plants, List<?> changes) {
        return isActive() ? active().giantPlan(context, plants, changes) : changes;
    }

    public static void giantCommit(ServerLevel level) {
        if (isActive()) {
            active().giantCommit(level);
        }
    }

    /**
     * Yields null when the config is off even if a bridge is loaded; unlike isActive it does not
     * require READY.
     */
    private static Bridge active() {
        return CompatConfig.enableStarfield ? bridge : null;
    }

    public static boolean isActive() {
        return active() != null && status == Status.READY;
    }

    public static boolean mayUseTools(ServerPlayer player, BlockPos position) {
        // Vanilla build and interaction permissions are checked before the bridge is consulted.
        return isActive() && player.mayBuild() && player.serverLevel().mayInteract(player, position) && active().mayUseTools(player, position);
    }

    public static Optional<CompoundTag> inspection(ServerLevel level, BlockPos position) {
        // The chunk check keeps an inspection from loading or generating a chunk.
        return isActive() && level.hasChunkAt(position) ? active().inspection(level, position) : Optional.empty();
    }

    /**
     * The scan is deferred to the server thread, and whether the chunk is still loaded is checked
     * again because it may unload before the task runs.
     */
    private static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            level.getServer().execute(() -> {
                if (level.hasChunk(chunk.getPos().x, chunk.getPos().z)) {
                    scan(level, chunk);
                }
            });
        }
    }

    /**
     * endTick is called whenever a bridge exists, even before READY. Clearing both maps limits
     * break-to-drop and remove-to-restore pairing to a single tick.
     */
    private static void onEndTick(ServerTickEvent.Post event) {
        if (bridge != null) {
            bridge.endTick();
        }
        brokenSticks.clear();
        inactiveRemovals.clear();
    }

    /**
     * For a two-part plant, an upper-half break is mapped to the root below; for example, breaking
     * the upper half at y 65 uses the root at y 64. Only entries with sticks are handled.
     */
    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!isActive() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos root = event.getPos();
        BlockState state = event.getState();
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            root = root.below();
        }
        if (!level.hasChunkAt(root)) {
            return;
        }
        StarfieldPlantData data = StarfieldPlantData.existing(level);
        GlobalPos key = GlobalPos.of(level.dimension(), root);
        if (data == null) {
            return;
        }
        data.get(key).filter(entry -> !entry.sticks().isEmpty()).ifPresent(entry -> {
            // Creative breaks produce no drops event that onDrops acts on, so the planting is
            // reported consumed here; survival breaks defer this to onDrops.
            if (event.getPlayer().isCreative()) {
                consumed(entry.plantingId());
            } else {
                brokenSticks.put(key, entry);
            }
        });
    }

    /**
     * Uses the same upper-half-to-root mapping as onBreak so the keys match. remove ensures the
     * stick drop is added only once per break.
     */
    private static void onDrops(BlockDropsEvent event) {
        if (!isActive() || !(event.getBreaker() instanceof Player player) || player.isCreative()) {
            return;
        }
        BlockPos root = event.getPos();
        BlockState state = event.getState();
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            root = root.below();
        }
        StarfieldPlantData.Entry entry = brokenSticks.remove(GlobalPos.of(event.getLevel().dimension(), root));
        if (entry == null) {
            return;
        }
        // The planting is reported consumed even when block drops are disabled; only the stick
        // item is skipped then.
        consumed(entry.plantingId());
        if (!event.getLevel().getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            return;
        }
        // The stored variant name is uppercased to match the enum constant; valueOf throws
        // IllegalArgumentException for a name with no constant.
        ItemStack material = CropStickVariant.toItem(CropStickVariant.valueOf(entry.sticks().toUpperCase(Locale.ROOT)));
        // The stick item spawns at the root block's centre with a small upward velocity and the
        // normal pickup delay.
        ItemEntity drop = new ItemEntity(event.getLevel(), root.getX() + 0.5, root.getY() + 0.5,
                root.getZ() + 0.5, material, 0.0, 0.2, 0.0);
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }

    static void consumed(UUID plantingId) {
        if (isActive()) {
            active().consumed(plantingId);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StarfieldPlantSync.logout(player);
        }
    }

    private static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        UseOnContext context = new UseOnContext(event.getEntity(), event.getHand(), event.getHitVec());
        // StarfieldTools decides whether the click is handled; a present result cancels the event
        // so the block's own use does not run.
        Optional<InteractionResult> result = StarfieldTools.use(context);
        if (result.isPresent()) {
            event.setCanceled(true);
            event.setCancellationResult(result.get());
        }
    }

    public static InteractionResult useSeed(UseOnContext context, Supplier<InteractionResult> original) {
        return isActive() ? active().useSeed(context, original) : original.get();
    }

    public static void harvest(ServerLevel level, BlockPos position, Player player, Runnable original) {
        if (isActive()) {
            active().harvest(level, position, player, original);
        } else {
            original.run();
        }
    }

    /**
     * True for the six tool item types whenever the config is on, whether or not the bridge is
     * READY.
     */
    public static boolean rejectHarvestFallback(ItemStack stack) {
        if (!CompatConfig.enableStarfield) {
            return false;
        }
        Item item = stack.getItem();
        return item instanceof ClipperItem
                || item instanceof RakeItem
                || item instanceof MagnifyingGlassItem
                || item instanceof TrowelItem
                || item instanceof CropSticksItem
                || item instanceof SeedBagItem;
    }

    public static Optional<InteractionResult> trowel(UseOnContext context) {
        if (isActive()) {
            return active().trowel(context);
        }
        // While inactive, a held item whose custom data has the transfer key is refused with FAIL;
        // any other item gives no result, leaving the normal use to run.
        return context.getItemInHand().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                        .copyTag().contains(StarfieldGenomes.TRANSFER_KEY)
                ? Optional.of(InteractionResult.FAIL)
                : Optional.empty();
    }

    public static Optional<InteractionResult> sticks(UseOnContext context) {
        if (!CompatConfig.enableStarfield) {
            return Optional.empty();
        }
        // The client path never consults the bridge, because the bridge is loaded only by server
        // lifecycle events.
        if (context.getLevel().isClientSide()) {
            return StarfieldTools.clientSticks(context);
        }
        return isActive() ? active().sticks(context) : Optional.empty();
    }

    public static Optional<StarfieldPlantData.Entry> planting(ServerLevel level, BlockPos position) {
        return isActive() ? active().planting(level, position) : Optional.empty();
    }

    public static Optional<ItemStack> seedFromPlant(ServerLevel level, BlockPos position) {
        return isActive() ? active().seedFromPlant(level, position) : Optional.empty();
    }

    public static boolean setSticks(ServerLevel level, BlockPos position, String variant) {
        return isActive() && active().setSticks(level, position, variant);
    }

    public static void scan(ServerLevel level, LevelChunk chunk) {
        if (isActive()) {
            active().scan(level, chunk);
        }
    }

    public static void placed(BlockState state, Level level, BlockPos pos, BlockState old) {
        if (isActive()) {
            active().placed(state, level, pos, old);
        }
    }

    /**
     * While inactive, data is removed only when the block type changes, and for two-part blocks
     * only when the lower half goes. The removed entry is kept under an immutable position so
     * restored can put it back.
     */
    public static void removing(BlockState old, Level level, BlockPos pos, BlockState next) {
        if (isActive()) {
            active().removing(old, level, pos, next);
        } else if (level instanceof ServerLevel server && (!old.is(next.getBlock())
                && (!old.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || old.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER))) {
            StarfieldPlantData data = StarfieldPlantData.existing(server);
            if (data != null) {
                data.get(GlobalPos.of(level.dimension(), pos)).ifPresent(entry ->
                        inactiveRemovals.put(GlobalPos.of(level.dimension(), pos.immutable()), entry));
                data.remove(server, pos);
            }
        }
    }

    /**
     * While inactive, a removed entry is restored only if the block now at the position has the
     * same registry id as the entry's form and the position is writable; remove makes this
     * one-shot.
     */
    public static void restored(ServerLevel level, BlockPos pos, Object growth) {
        if (isActive()) {
            active().restored(level, pos, growth);
            return;
        }
        StarfieldPlantData.Entry entry = inactiveRemovals.remove(GlobalPos.of(level.dimension(), pos));
        if (entry != null && BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).equals(entry.form())) {
            StarfieldPlantData data = StarfieldPlantData.existing(level);
            if (data != null && data.writable(GlobalPos.of(level.dimension(), pos))) {
                data.put(level, pos, entry);
            }
        }
    }

    /**
     * While inactive, the entry is captured before the transform runs and then stored again with
     * its form set to the block now at the root. Encoding, changing form and decoding rebuilds the
     * entry with the new form.
     */
    public static void transformed(ServerLevel level, BlockPos root, Runnable transform) {
        if (isActive()) {
            active().transformed(level, root, transform);
            return;
        }
        StarfieldPlantData data = StarfieldPlantData.existing(level);
        GlobalPos key = GlobalPos.of(level.dimension(), root);
        Optional<StarfieldPlantData.Entry> previous = data == null ? Optional.empty() : data.get(key);
        transform.run();
        // previous is empty whenever data is null, so data is non-null past this check.
        if (previous.isEmpty() || !data.writable(key)) {
            return;
        }
        StarfieldPlantData.Entry old = previous.get();
        var form = BuiltInRegistries.BLOCK.getKey(level.getBlockState(root).getBlock());
        CompoundTag encoded = old.encode();
        encoded.putString("form", form.toString());
        try {
            StarfieldPlantData.Entry next = StarfieldPlantData.Entry.decode(encoded);
            // A form equal to the entry's type is not written back, so in that case the data is
            // left as the transform left it.
            if (!next.form().equals(next.type())) {
                data.put(level, root, next);
            }
        } catch (IllegalArgumentException ignored) {
            // An entry that cannot be decoded for the new form is dropped.
        }
    }

    /**
     * The inactive fallback reuses removing, which carries out the inactive bookkeeping for the
     * removed block.
     */
    public static void forageRemoving(BlockState old, Level level, BlockPos pos, BlockState next) {
        if (isActive()) {
            active().forageRemoving(old, level, pos, next);
        } else {
            removing(old, level, pos, next);
        }
    }

    /**
     * The catalog queries from here down require only a loaded bridge with the config on, not
     * READY, so they may answer between load and the first refresh.
     */
    public static List<Species> species() {
        Bridge active = active();
        return active == null ? List.of() : active.species();
    }

    public static Optional<Species> species(ResourceLocation id) {
        Bridge active = active();
        return active == null ? Optional.empty() : active.species(id);
    }

    public static Optional<Species> seed(ItemStack stack) {
        Bridge active = active();
        // An empty stack returns no species without asking the bridge.
        return active == null || stack.isEmpty() ? Optional.empty() : active.seed(stack);
    }

    public static Optional<Plant> inspect(Level level, BlockPos position) {
        Bridge active = active();
        return active == null ? Optional.empty() : active.inspect(level, position);
    }

    public static Optional<Soil> soil(BlockState state) {
        Bridge active = active();
        return active == null ? Optional.empty() : active.soil(state);
    }

    public static List<String> diagnostics() {
        Bridge active = active();
        return active == null ? List.of() : active.diagnostics();
    }
}

/*
 * Lets MileRia cross-breeding on cross crop sticks use native Stardew crops as parents and
 * produce native Stardew children. breed gathers adjacent parents, wrapping native plantings in
 * read-only View objects, and lets the engine select and breed them. It then either defers to
 * ordinary breeding onto the target or stages the child in a View and plants it natively through
 * place. place checks every precondition before changing the world, then uses a finally block to
 * restore the old blocks and crop entity on any failure. Each entry point first requires
 * StarfieldCompat.isActive.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.codecs.AgriSoil;
import com.mileria.mileria.api.compat.ExternalCrossBreedingSupport;
import com.mileria.mileria.api.crop.AgriCrop;
import com.mileria.mileria.api.crop.AgriGrowthStage;
import com.mileria.mileria.api.fertilizer.AgriFertilizer;
import com.mileria.mileria.api.genetic.AgriCrossBreedEngine;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.api.plant.AgriWeed;
import com.mileria.mileria.api.requirement.AgriGrowthResponse;
import com.mileria.mileria.common.block.CropBlock;
import com.mileria.mileria.common.block.CropFluids;
import com.mileria.mileria.common.block.entity.CropBlockEntity;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.core.FarmAreaResolver;
import com.stardew.craft.manager.CropGrowthManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

public final class NativeStarfieldBreeding implements ExternalCrossBreedingSupport.Provider {
    /**
     * Shared plant description that every View reports from getPlant, so the engine sees the same
     * stage and chance values for all native parents.
     */
    private static final AgriPlant DESCRIPTOR = new AgriPlant.Builder().stages(2, 4).harvest(0).chances(0.0, 0.0, 0.1).build();

    @Override
    public boolean supportsSpecies(ResourceLocation species) {
        return StarfieldCompat.isActive() && StarfieldCompat.species(species).isPresent();
    }

    @Override
    public boolean supportsSticks(LevelReader level, BlockPos target) {
        // Sticks are accepted only in the Stardew dimension, on a block below whose chunk is
        // loaded and which TerrainSoils reports as crop support; the chunk check comes before the
        // state is read.
        return StarfieldCompat.isActive()
                && level instanceof ServerLevel server
                && server.dimension().location().equals(ResourceLocation.parse("stardewcraft:stardew_valley"))
                && server.hasChunkAt(target.below())
                && TerrainSoils.cropSupport(server.getBlockState(target.below()));
    }

    @Override
    public Optional<Boolean> breed(AgriCrossBreedEngine crossBreedEngine, AgriCrop target,
            RandomSource random) {
        // An empty result means this provider does not handle the call. That happens unless the
        // target is a live crop block entity, still registered at its position in a server level,
        // and sitting on cross sticks.
        if (!StarfieldCompat.isActive()
                || !(target instanceof CropBlockEntity entity)
                || !(target.getLevel() instanceof ServerLevel server)
                || entity.isRemoved()
                || server.getBlockEntity(target.getBlockPos()) != entity
                || !target.isCrossCropSticks()) {
            return Optional.empty();
        }
        // A target that already holds a plant or weeds cannot receive a child, so the call is
        // again left to other handling.
        if (target.hasPlant() || target.hasWeeds()) {
            return Optional.empty();
        }

        // parents mixes real MileRia crops with Views. rootsSeen keeps at most one View per
        // root. found records whether any native neighbour exists at all, even one that is later
        // skipped.
        List<AgriCrop> parents = new ArrayList<>();
        Set<BlockPos> rootsSeen = new HashSet<>();
        boolean found = false;
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = target.getBlockPos().relative(facing);
            // Neighbours in unloaded chunks are skipped rather than read.
            if (!server.hasChunkAt(candidate)) {
                continue;
            }
            Optional<AgriCrop> generic = AgriApi.getCrop(server, candidate);
            if (generic.isPresent()) {
                // Ordinary Agri crops take part as regular parents.
                parents.add(generic.get());
                continue;
            }

            BlockState state = server.getBlockState(candidate);
            // A forage entry takes precedence: its recorded type picks the crop block, even when
            // the block state at the position is not a StardewCropBlock.
            Optional<StarfieldPlantData.Entry> forage = NativeStarfieldSpecials.forageEntry(server, candidate);
            StardewCropBlock block;
            if (forage.isPresent()) {
                block = (StardewCropBlock) BuiltInRegistries.BLOCK.get(forage.get().type());
            } else {
                if (!(state.getBlock() instanceof StardewCropBlock parentBlock)
                        || StarfieldCompat.species(BuiltInRegistries.BLOCK.getKey(parentBlock)).isEmpty()) {
                    // Only Stardew crops with a known species can act as native parents.
                    continue;
                }
                block = parentBlock;
            }
            found = true;
            // A position whose root lies elsewhere is skipped, and so is a root already taken.
            if (!NativeStarfieldLifecycle.rootAt(server, candidate).equals(candidate)
                    || !rootsSeen.add(candidate)) {
                continue;
            }
            // Native parents must belong to the same farm area as the target.
            if (!Objects.equals(FarmAreaResolver.getOwnerAt(candidate),
                    FarmAreaResolver.getOwnerAt(target.getBlockPos()))) {
                continue;
            }
            // Without recorded planting data there is no genome to breed from, so the neighbour is
            // ignored even though found stays true.
            Optional<StarfieldPlantData.Entry> planting = StarfieldCompat.planting(server, candidate);
            if (planting.isEmpty()) {
                continue;
            }
            // Forage entries always count as mature. Fertility comes from canPlantAt at the
            // parent's own position, and sticks from whether the entry recorded a stick variant.
            boolean mature = forage.isPresent() || mature(server, candidate, state);
            parents.add(new View(server, candidate,
                    AgriGenome.fromNBT(planting.get().genome()), mature,
                    block.canPlantAt(server, candidate), !planting.get().sticks().isEmpty()));
        }
        if (!found) {
            // No adjacent Stardew crop: leave breeding to the default handling.
            return Optional.empty();
        }

        try {
            // An empty selection means no usable parents; because a native neighbour was found,
            // this is reported as a handled failure rather than deferred.
            List<AgriCrop> selected = crossBreedEngine.selectParents(parents.stream(), random);
            if (selected.isEmpty()) {
                return Optional.of(false);
            }
            // Only the first two selected parents decide the path, matching allowedSpecies, which
            // also reads at most two.
            if (selected.stream().limit(2).noneMatch(View.class::isInstance)) {
                // No native parent was selected, so breed onto the target the ordinary way.
                return Optional.of(crossBreedEngine.breedSelected(target, selected, random));
            }
            // The staging View sits at the target position with no genome, so the engine's
            // plantGenome call stores the child genome there instead of changing the world. It
            // reports sticks but not cross sticks.
            View staging = new View(server, target.getBlockPos(), null, false, false, true);
            // A false result, or a staging View still without a genome, means the engine produced
            // no child.
            if (!crossBreedEngine.breedSelected(staging, selected, random) || staging.genome == null) {
                return Optional.of(false);
            }
            // The child species is the dominant species trait; an id that does not parse gives
            // null and fails below.
            ResourceLocation child = ResourceLocation.tryParse(
                    staging.genome.getSpeciesGene().getDominant().trait());
            // The child is checked against the selected parents before anything is placed.
            if (child == null || !allowedSpecies(selected, child)) {
                return Optional.of(false);
            }
            return Optional.of(place(entity, staging.genome, child));
        } catch (RuntimeException failure) {
            MileRia.LOGGER.warn("Starfield crossbreeding rejected at {}: {}", target.getBlockPos(),
                    failure.toString());
            return Optional.of(false);
        }
    }

    /**
     * Age 3 or more is required. A regrowing crop also needs dayInPhase at 0 or below; for
     * example, age 4 while regrowing with dayInPhase 2 is not mature. A missing growth state
     * counts as not regrowing.
     */
    private static boolean mature(ServerLevel level, BlockPos root, BlockState state) {
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(level).getState(level, root);
        return state.getValue(StardewCropBlock.AGE) >= 3
                && (growth == null || !growth.regrowing || growth.dayInPhase <= 0);
    }

    /**
     * Expects at least one parent, since getFirst throws on an empty list. For example, parents A
     * and A may yield A directly, while parents A and B need a registered mutation whose child
     * equals the result.
     */
    private static boolean allowedSpecies(List<AgriCrop> parents, ResourceLocation child) {
        String first = parents.getFirst().getPlantId();
        if (parents.size() == 1) {
            // A single parent may only reproduce its own species.
            return child.toString().equals(first);
        }
        String second = parents.get(1).getPlantId();
        if (first.equals(second) && child.toString().equals(first)) {
            return true;
        }
        return AgriApi.getMutationsFromParents(first, second)
                .anyMatch(mutation -> mutation.child().equals(child));
    }

    private static boolean place(CropBlockEntity target, AgriGenome genome, ResourceLocation type) {
        ServerLevel level = (ServerLevel) target.getLevel();
        BlockPos root = target.getBlockPos();
        var stardewDimension = ResourceLocation.parse("stardewcraft:stardew_valley");
        Optional<StarfieldCompat.Species> species = StarfieldCompat.species(type);
        // Refuses unless the child maps to a known species, the level is the Stardew dimension and
        // the plant data marks this position as writable.
        if (species.isEmpty() || !level.dimension().location().equals(stardewDimension)
                || !StarfieldPlantData.get(level).writable(GlobalPos.of(level.dimension(), root))) {
            return false;
        }
        BlockState oldState = level.getBlockState(root);
        BlockState planted = BuiltInRegistries.BLOCK.get(type).defaultBlockState();
        // Rechecks the target and the world as they are now: empty cross sticks, not fluidlogged,
        // plantable and survivable at the root. A two-part species also needs the block above
        // inside build height and air. Since && binds tighter than ||, each twoParts clause
        // applies only to two-part species.
        if (!(planted.getBlock() instanceof StardewCropBlock cropBlock)
                || !cropBlock.canPlantAt(level, root)
                || !NativeStarfieldSpecials.plantingAllowed(level, root, planted)
                || !planted.canSurvive(level, root)
                || !level.hasChunkAt(root.above()) || level.isOutsideBuildHeight(root)
                || species.get().twoParts() && level.isOutsideBuildHeight(root.above())
                || !target.isCrossCropSticks() || target.hasPlant() || target.hasWeeds()
                || CropFluids.isFluidlogged(oldState)
                || species.get().twoParts() && !level.getBlockState(root.above()).isAir()) {
            return false;
        }

        CompoundTag genomeTag = new CompoundTag();
        genome.writeToNBT(genomeTag);
        // Validation and seed building happen before any block changes, so an exception here
        // leaves the world untouched and is caught by breed.
        StarfieldGenomes.validate(genomeTag, type);
        ItemStack seed = new ItemStack(BuiltInRegistries.ITEM.get(species.get().seed()));
        StarfieldGenomes.writeSeed(seed, type, genomeTag);

        // The target is saved with full metadata so the crop entity can be reloaded through
        // loadWithComponents during rollback.
        CompoundTag targetBackup = target.saveWithFullMetadata(level.registryAccess());
        // Back up the target and the block above so a failed placement can be rolled back.
        BlockState upperBackup = level.getBlockState(root.above());
        // The snapshot for the upper block is taken only for two-part species; the list size later
        // chooses between the single and multi-block placement event.
        List<BlockSnapshot> snapshots = new ArrayList<>();
        snapshots.add(BlockSnapshot.create(level.dimension(), level, root, Block.UPDATE_ALL));
        if (species.get().twoParts()) {
            snapshots.add(BlockSnapshot.create(level.dimension(), level, root.above(), Block.UPDATE_ALL));
        }
        // completed becomes true only on the success path; every other return, and any exception,
        // leaves it false so finally rolls back.
        boolean completed = false;
        try {
            if (!level.setBlock(root, planted, Block.UPDATE_ALL)) {
                return false;
            }
            // The upper half is written only if the block above is still air; the check below
            // rejects the result if it was not.
            if (species.get().twoParts()
                    && level.getBlockState(root.above()).isAir()) {
                level.setBlock(root.above(), planted.setValue(
                        BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
            }
            // Confirms the world really holds the crop, for example that a two-part species has
            // the same crop above with the UPPER half, and that the growth manager now tracks the
            // root.
            if (!level.getBlockState(root).is(cropBlock)
                    || !planted.canSurvive(level, root)
                    || species.get().twoParts() && (!level.getBlockState(root.above()).is(cropBlock)
                            || level.getBlockState(root.above()).getValue(
                                    BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER)
                    || CropGrowthManager.get(level).getState(level, root) == null) {
                return false;
            }

            // Fire the placement events so other mods can cancel the placement.
            boolean cancelled = snapshots.size() == 1
                    ? EventHooks.onBlockPlace(null, snapshots.getFirst(), Direction.UP)
                    : EventHooks.onMultiBlockPlace(null, snapshots, Direction.UP);
            // The root is checked again because an event handler may have changed it.
            if (cancelled || !level.getBlockState(root).is(cropBlock)) {
                return false;
            }

            // Record the new planting's identity, genome and seed.
            StarfieldPlantData.Entry previous = NativeStarfieldLifecycle.ensure(level, root).orElseThrow();
            StarfieldPlantData.get(level).put(level, root, new StarfieldPlantData.Entry(previous.plantingId(),
                    type, genomeTag, (CompoundTag) seed.save(level.registryAccess()),
                    oldState.getValue(CropBlock.STICK_VARIANT).getSerializedName()));
            completed = true;
            return true;
        } finally {
            if (!completed) {
                // Rollback restores the root block, then the upper block for two-part species,
                // then reloads the saved data if a CropBlockEntity is present again.
                level.setBlock(root, oldState, Block.UPDATE_ALL);
                if (species.get().twoParts()) {
                    level.setBlock(root.above(), upperBackup, Block.UPDATE_ALL);
                }
                BlockEntity current = level.getBlockEntity(root);
                if (current instanceof CropBlockEntity) {
                    current.loadWithComponents(targetBackup, level.registryAccess());
                }
            }
        }
    }

    private static final class View implements AgriCrop {
        private final ServerLevel level;
        private final BlockPos pos;
        /**
         * Left non-final so the staging View can receive the child genome.
         */
        private AgriGenome genome;
        private final boolean mature;
        private final boolean fertile;
        private final boolean sticks;

        View(ServerLevel level, BlockPos pos, AgriGenome genome, boolean mature, boolean fertile, boolean sticks) {
            this.level = level;
            this.pos = pos;
            this.genome = genome;
            this.mature = mature;
            this.fertile = fertile;
            this.sticks = sticks;
        }

        @Override public boolean hasPlant() { return genome != null; }
        @Override public boolean hasWeeds() { return false; }
        @Override public boolean hasCropSticks() { return sticks; }
        @Override public boolean isCrossCropSticks() { return false; }
        /**
         * Without a genome the plant id is the empty string, so hasPlant and getPlantId agree.
         */
        @Override public String getPlantId() { return genome == null ? "" : genome.getSpeciesGene().getDominant().trait(); }
        @Override public AgriPlant getPlant() { return DESCRIPTOR; }
        @Override public AgriGenome getGenome() { return genome; }
        /**
         * Reported as stage 1 of 2 when mature and 0 of 2 otherwise, so canBeHarvested and the
         * stage stay consistent.
         */
        @Override public AgriGrowthStage getGrowthStage() { return new AgriGrowthStage(mature ? 1 : 0, 2); }
        @Override public boolean canBeHarvested() { return hasPlant() && mature; }
        @Override public AgriGrowthResponse getFertilityResponse() { return fertile ? AgriGrowthResponse.FERTILE : AgriGrowthResponse.INFERTILE; }
        @Override public Optional<AgriSoil> getSoil() { return Optional.empty(); }
        @Override public BlockPos getBlockPos() { return pos; }
        @Override public BlockState getBlockState() { return level.getBlockState(pos); }
        @Override public ServerLevel getLevel() { return level; }
        @Override public String getWeedId() { return ""; }
        @Override public AgriWeed getWeed() { return null; }
        @Override public AgriGrowthStage getWeedGrowthStage() { return new AgriGrowthStage(0, 2); }
        @Override public boolean acceptsFertilizer(AgriFertilizer fertilizer) { return false; }
        @Override public boolean harvest(Consumer<ItemStack> products, LivingEntity entity) { return false; }
        @Override public void getHarvestProducts(Consumer<ItemStack> products) { }
        @Override public void getClippingProducts(Consumer<ItemStack> products, ItemStack clipper) { }
        /**
         * Only a View without a genome accepts one; a second call, or a call on a parent, throws.
         */
        @Override public void plantGenome(AgriGenome genome, LivingEntity entity) {
            if (this.genome != null) throw new UnsupportedOperationException("Read-only parent");
            this.genome = genome;
        }
        @Override public boolean removeGenome() { return false; }
        @Override public void setGrowthStage(AgriGrowthStage stage) { throw new UnsupportedOperationException("Native growth"); }
        @Override public void setWeedGrowthStage(AgriGrowthStage stage) { throw new UnsupportedOperationException("Native growth"); }
        @Override public void setWeed(String weedId, AgriWeed weed) { throw new UnsupportedOperationException("Native parent"); }
        @Override public void removeWeeds() { }
        @Override public void applyGrowthTick() { throw new UnsupportedOperationException("Native growth"); }
    }
}

/*
 * Holds what crop sticks contain and implements AgriCrop on it. A plant is set only by
 * plantGenome, which resolves the species from the genome's species trait, and is cleared by
 * removeGenome; weeds are set by setWeed together with their registry id. Random ticks reach
 * applyGrowthTick, which grows weeds and then either breeds on cross sticks through a shared
 * AgriCrossBreedEngine or advances the plant. Loading clears everything and rebuilds it through
 * the same setters, so stored data passes the same registry checks and stage clamping.
 */
package com.mileria.mileria.common.block.entity;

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
import com.mileria.mileria.api.stat.AgriStatRegistry;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What crop sticks hold: whether they are cross crop sticks, the plant (its genome and growth stage) and weeds.
 */
public class CropBlockEntity extends BlockEntity implements AgriCrop {
    /**
     * One engine is shared by every crop entity; the crop itself is passed to each call.
     */
    private static final AgriCrossBreedEngine ENGINE = new AgriCrossBreedEngine();
    /**
     * The stage of an empty plant or weed slot: one stage at index 0, so clamping against it
     * always gives 0.
     */
    private static final AgriGrowthStage NONE = new AgriGrowthStage(0, 1);

    /**
     * True for cross crop sticks, which breed instead of growing a plant.
     */
    private boolean cross;
    @Nullable
    private AgriPlant plant;
    @Nullable
    private AgriGenome genome;
    private AgriGrowthStage stage = NONE;
    /**
     * Empty when there are no weeds; it is kept next to weed because saving stores weeds by this
     * id.
     */
    private String weedId = "";
    @Nullable
    private AgriWeed weed;
    private AgriGrowthStage weedStage = NONE;

    public CropBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CROP.get(), pos, state);
    }

    @Override
    public boolean hasPlant() {
        return plant != null;
    }

    @Override
    public boolean hasWeeds() {
        return weed != null;
    }

    @Override
    public boolean hasCropSticks() {
        return true;
    }

    @Override
    public boolean isCrossCropSticks() {
        return cross;
    }

    public void setCrossCropSticks(boolean cross) {
        this.cross = cross;
        setChanged();
    }

    @Override
    public String getPlantId() {
        // The id is read from the genome's species trait, not from the plant, and is empty when
        // there is no genome.
        return genome == null ? "" : genome.getSpeciesGene().getTrait();
    }

    @Override
    public AgriPlant getPlant() {
        return plant;
    }

    @Override
    public AgriGenome getGenome() {
        return genome;
    }

    @Override
    public AgriGrowthStage getGrowthStage() {
        return stage;
    }

    @Override
    public boolean canBeHarvested() {
        return hasPlant() && stage.isMature();
    }

    @Override
    public AgriGrowthResponse getFertilityResponse() {
        // Only farmland below counts as fertile, so sticks held by a fluid or by an external
        // provider never grow their plant here.
        return getSoil().isPresent() ? AgriGrowthResponse.FERTILE : AgriGrowthResponse.INFERTILE;
    }

    /** Farmland below the sticks; sticks held up by a fluid have no soil. */
    @Override
    public Optional<AgriSoil> getSoil() {
        // level is null until the entity is placed in a world; in that case there is no soil.
        Block below = level == null ? null : level.getBlockState(worldPosition.below()).getBlock();
        return below instanceof FarmBlock ? Optional.of(new AgriSoil(BuiltInRegistries.BLOCK.getKey(below))) : Optional.empty();
    }

    @Override
    public String getWeedId() {
        return weedId;
    }

    @Override
    public AgriWeed getWeed() {
        return weed;
    }

    @Override
    public AgriGrowthStage getWeedGrowthStage() {
        return weedStage;
    }

    @Override
    public boolean acceptsFertilizer(AgriFertilizer fertilizer) {
        // Fertilizer is taken only while a plant is present and not yet mature.
        return hasPlant() && !stage.isMature();
    }

    @Override
    public boolean harvest(Consumer<ItemStack> products, @Nullable LivingEntity entity) {
        if (!canBeHarvested()) {
            return false;
        }
        getHarvestProducts(products);
        // The plant stays and falls back to its harvest stage; a plant built with stages(2, 4, 8,
        // 16) and harvest(1) returns to index 1 of 4.
        stage = plant.getGrowthStageAfterHarvest();
        setChanged();
        return true;
    }

    /** A mature plant gives a seed carrying its genome. */
    @Override
    public void getHarvestProducts(Consumer<ItemStack> products) {
        if (canBeHarvested()) {
            products.accept(AgriSeedItem.toStack(plant, genome));
        }
    }

    @Override
    public void getClippingProducts(Consumer<ItemStack> products, ItemStack clipper) {
        if (hasPlant()) {
            // Clipping gives a seed whenever a plant is present, mature or not, and leaves the
            // plant unchanged.
            products.accept(AgriSeedItem.toStack(plant, genome));
        }
    }

    /** Plants a registered species on sticks without plant or weeds; cross crop sticks become single ones. */
    @Override
    public void plantGenome(AgriGenome genome, @Nullable LivingEntity entity) {
        // The species is looked up before anything changes, so an unregistered species leaves the
        // sticks as they were.
        Optional<AgriPlant> found = AgriApi.getPlant(ResourceLocation.tryParse(genome.getSpeciesGene().getTrait()));
        if (hasPlant() || hasWeeds() || found.isEmpty()) {
            return;
        }
        this.plant = found.get();
        this.genome = genome;
        this.stage = plant.getInitialGrowthStage();
        this.cross = false;
        setChanged();
    }

    @Override
    public boolean removeGenome() {
        if (!hasPlant()) {
            return false;
        }
        plant = null;
        genome = null;
        stage = NONE;
        setChanged();
        return true;
    }

    @Override
    public void setGrowthStage(AgriGrowthStage stage) {
        if (hasPlant()) {
            // Only the index comes from the argument, and the current stage count is kept, so an
            // index past the end lands on the last stage; index 9 with 4 stages gives 3.
            this.stage = clamp(stage.index(), this.stage.total());
            setChanged();
        }
    }

    @Override
    public void setWeedGrowthStage(AgriGrowthStage stage) {
        if (hasWeeds()) {
            // The weeds keep their own stage count, just as the plant stage does above.
            weedStage = clamp(stage.index(), weedStage.total());
            setChanged();
        }
    }

    @Override
    public void setWeed(String weedId, AgriWeed weed) {
        this.weedId = weedId;
        this.weed = weed;
        // Any existing weeds are replaced, and the new ones start at their first stage.
        this.weedStage = weed.getInitialGrowthStage();
        setChanged();
    }

    @Override
    public void removeWeeds() {
        weedId = "";
        weed = null;
        weedStage = NONE;
        setChanged();
    }

    /**
     * Weeds grow a stage. Cross crop sticks breed: the external providers first, else from the mod's crops beside
     * them. A plant on fertile soil grows a stage with its growth chance.
     */
    @Override
    public void applyGrowthTick() {
        // Growth runs only on the server; client copies ignore ticks.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        RandomSource random = server.getRandom();
        if (hasWeeds()) {
            // Weeds grow first on every tick, whether or not the sticks are cross sticks.
            setWeedGrowthStage(weedStage.next());
        }
        if (cross) {
            // Only when the external step returns empty does the mod's engine pick parents from
            // the crops on the four horizontal sides.
            if (ExternalCrossBreedingSupport.breed(ENGINE, this, random).isEmpty()) {
                List<AgriCrop> neighbours = new ArrayList<>();
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    AgriApi.getCrop(server, worldPosition.relative(facing)).ifPresent(neighbours::add);
                }
                // Sides without a crop are skipped, so at most four crops can be parents.
                ENGINE.breedSelected(this, ENGINE.selectParents(neighbours.stream(), random), random);
            }
        } else if (hasPlant() && !stage.isMature() && getFertilityResponse() == AgriGrowthResponse.FERTILE
                && random.nextDouble() < plant.getGrowthChance(genome.getStatGene(AgriStatRegistry.getInstance().growthStat()).getTrait())) {
            // Reached when the random roll falls below the growth chance; with a base chance of
            // 0.1, a bonus of 0.05 and a growth stat of 4, the chance is 0.3, so about three ticks
            // in ten advance the plant.
            setGrowthStage(stage.next());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("cross", cross);
        // The stage is saved only together with a genome, because without a plant it is always
        // NONE.
        if (genome != null) {
            CompoundTag genes = new CompoundTag();
            genome.writeToNBT(genes);
            tag.put("genome", genes);
            tag.putInt("stage", stage.index());
        }
        if (weed != null) {
            // Weeds are saved by their registry id and looked up again when loading.
            tag.putString("weed", weedId);
            tag.putInt("weed_stage", weedStage.index());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Clearing first makes loading replace the current state instead of merging with it, and
        // it meets plantGenome's need for sticks without plant or weeds.
        removeGenome();
        removeWeeds();
        if (tag.contains("genome", Tag.TAG_COMPOUND)) {
            // An unregistered species in the saved genome leaves the crop empty, and then the
            // stage below is ignored.
            plantGenome(AgriGenome.fromNBT(tag.getCompound("genome")), null);
            // stage.total() is read after planting, so it is the new plant's stage count, and a
            // saved index out of range is clamped to it.
            setGrowthStage(new AgriGrowthStage(tag.getInt("stage"), stage.total()));
        }
        // Cross is restored after planting because plantGenome resets it to false.
        cross = tag.getBoolean("cross");
        // A missing or unknown weed id finds nothing, so the crop loads without weeds.
        AgriApi.getWeedRegistry().orElseThrow().getOptional(ResourceLocation.tryParse(tag.getString("weed"))).ifPresent(found -> {
            setWeed(tag.getString("weed"), found);
            setWeedGrowthStage(new AgriGrowthStage(tag.getInt("weed_stage"), weedStage.total()));
        });
    }

    private static AgriGrowthStage clamp(int index, int total) {
        // For example, index -2 with 5 stages gives 0, and index 7 gives 4.
        return new AgriGrowthStage(Math.clamp(index, 0, total - 1), total);
    }
}

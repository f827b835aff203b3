package com.mileria.mileria.api.crop;

import com.mileria.mileria.api.codecs.AgriSoil;
import com.mileria.mileria.api.fertilizer.AgriFertilizer;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.api.plant.AgriWeed;
import com.mileria.mileria.api.requirement.AgriGrowthResponse;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A crop at a position: crop sticks (single or cross) that may hold a plant, given by its genome, and weeds.
 */
public interface AgriCrop {
    boolean hasPlant();

    boolean hasWeeds();

    boolean hasCropSticks();

    boolean isCrossCropSticks();

    /** The species id, or "" without a plant. */
    String getPlantId();

    @Nullable
    AgriPlant getPlant();

    @Nullable
    AgriGenome getGenome();

    AgriGrowthStage getGrowthStage();

    boolean canBeHarvested();

    AgriGrowthResponse getFertilityResponse();

    Optional<AgriSoil> getSoil();

    BlockPos getBlockPos();

    BlockState getBlockState();

    Level getLevel();

    /** The weeds' id, or "" without weeds. */
    String getWeedId();

    @Nullable
    AgriWeed getWeed();

    AgriGrowthStage getWeedGrowthStage();

    boolean acceptsFertilizer(AgriFertilizer fertilizer);

    /** Harvests a mature plant into products and sets it back to its stage after harvest. */
    boolean harvest(Consumer<ItemStack> products, @Nullable LivingEntity entity);

    void getHarvestProducts(Consumer<ItemStack> products);

    void getClippingProducts(Consumer<ItemStack> products, ItemStack clipper);

    /** Plants the genome's species on empty sticks; does nothing where it cannot. */
    void plantGenome(AgriGenome genome, @Nullable LivingEntity entity);

    boolean removeGenome();

    void setGrowthStage(AgriGrowthStage stage);

    void setWeedGrowthStage(AgriGrowthStage stage);

    void setWeed(String weedId, AgriWeed weed);

    void removeWeeds();

    /** One growth step: the plant or weeds grow, or cross crop sticks try to breed. */
    void applyGrowthTick();
}

// Stand-in for stardewcraft's StardewCropBlock: grows on watered days in season, dies out of it, harvested when mature.
package com.stardew.craft.block.crop;

import com.stardew.craft.api.v1.agriculture.StardewCropData;
import com.stardew.craft.api.v1.agriculture.StardewCropDailyContext;
import com.stardew.craft.api.v1.internal.crop.StardewCropRuntimeRegistry;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.core.ModDimensions;
import com.stardew.craft.farming.SeasonLocationRules;
import com.stardew.craft.manager.CropGrowthManager;
import com.stardew.craft.manager.FertilizerManager;
import com.stardew.craft.player.PlayerStardewDataAPI;
import com.stardew.craft.player.SkillType;
import com.stardew.craft.time.StardewTimeManager;

import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class StardewCropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final BooleanProperty POTTED = BooleanProperty.create("potted");
    private static final ResourceLocation SCYTHE = ResourceLocation.fromNamespaceAndPath("stardewcraft", "scythe");

    private final StardewCropData data;
    private final ResourceLocation giant;

    public StardewCropBlock(StardewCropData data) {
        this(data, null);
    }

    public StardewCropBlock(StardewCropData data, ResourceLocation giant) {
        super(Properties.of());
        this.data = data;
        this.giant = giant;
        registerDefaultState(defaultBlockState().setValue(POTTED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, POTTED);
    }

    public StardewCropData data() {
        return data;
    }

    /** The block a square of this crop becomes, or null. */
    public Block giantForm() {
        return giant == null ? null : BuiltInRegistries.BLOCK.get(giant);
    }

    public boolean isSeedItem(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(data.seed());
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(BuiltInRegistries.ITEM.get(data.produce()));
    }

    public int[] getPhaseDaysForDisplay() {
        return data.phaseDays().stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean canRegrowForDisplay() {
        return data.regrowDays() > 0;
    }

    public int getRegrowDaysForDisplay() {
        return data.regrowDays();
    }

    public int getRegrowDays() {
        return data.regrowDays();
    }

    public boolean requiresScytheHarvest() {
        return data.harvestMethod().getPath().equals("scythe");
    }

    public boolean canPlantAt(ServerLevel level, BlockPos pos) {
        return TerrainSoils.cropSupport(level.getBlockState(pos.below()));
    }

    /** Crops outside the valley are a player's decoration: no experience, no machine harvest. */
    public static boolean isPlayerPlacedDecorative(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof StardewCropBlock && !level.dimension().equals(ModDimensions.STARDEW_VALLEY);
    }

    static boolean isRoot(BlockState state) {
        return !state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return isRoot(state) ? TerrainSoils.cropSupport(level.getBlockState(pos.below())) : level.getBlockState(pos.below()).is(this);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        if (level instanceof ServerLevel server && !old.is(this) && isRoot(state)) {
            CropGrowthManager.get(server).track(pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        super.onRemove(state, level, pos, next, moved);
        if (next.is(this) || !(level instanceof ServerLevel server)) {
            return;
        }
        if (isRoot(state)) {
            CropGrowthManager.get(server).untrack(pos);
        }
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            BlockPos other = isRoot(state) ? pos.above() : pos.below();
            if (level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
            }
        }
    }

    /** Right-click harvests the mature crop (a scythe crop only with the scythe). */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        BlockPos root = isRoot(state) ? pos : pos.below();
        if (!(level instanceof ServerLevel server) || !isMature(server, root, level.getBlockState(root))
                || requiresScytheHarvest() && !stack.is(BuiltInRegistries.ITEM.get(SCYTHE))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        harvest(server, root, level.getBlockState(root), player);
        return ItemInteractionResult.CONSUME;
    }

    public boolean isMature(ServerLevel level, BlockPos pos, BlockState state) {
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(level).getState(level, pos);
        return state.is(this) && growth != null
                && mature(growth, applySpeedGroToPhaseDays(getPhaseDaysForDisplay(), getTotalSpeedBoost(level, pos, growth)));
    }

    private static boolean mature(CropGrowthManager.CropGrowthState growth, int[] days) {
        return growth.regrowing ? growth.dayInPhase <= 0 : growth.phase >= days.length;
    }

    /** The crop's night: out of season it dies; watered, it advances a day through its phases or its regrowth. */
    public void growCropOneDayInternal(ServerLevel level, BlockPos pos, BlockState state, boolean wet,
                                       CropGrowthManager.CropGrowthState growth) {
        StardewCropDailyContext day = StardewCropRuntimeRegistry.activeDay();
        growth.lastDailyDay = day == null ? StardewTimeManager.get().getDay() : day.absoluteDay();
        growth.lastDailyWatered = wet;
        if (!isInSeason(level) && !SeasonLocationRules.seedsIgnoreSeasonsHere(level, pos)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
            return;
        }
        int[] days = applySpeedGroToPhaseDays(getPhaseDaysForDisplay(), getTotalSpeedBoost(level, pos, growth));
        if (!wet || mature(growth, days) || !growth.advanceOnSoil(TerrainSoils.infertile(level.getBlockState(pos.below())))) {
            return;
        }
        if (growth.regrowing) {
            growth.dayInPhase--;
        } else {
            growth.dayInPhase++;
            while (growth.phase < days.length && growth.dayInPhase >= days[growth.phase]) {
                growth.dayInPhase -= days[growth.phase];
                growth.phase++;
            }
        }
        syncVisualStage(level, pos, growth);
    }

    /** Shows the growth: age 0-2 through the phases (2 while regrowing), 3 when mature. */
    public void syncVisualStage(ServerLevel level, BlockPos pos, CropGrowthManager.CropGrowthState growth) {
        int[] days = applySpeedGroToPhaseDays(getPhaseDaysForDisplay(), getTotalSpeedBoost(level, pos, growth));
        int age = mature(growth, days) ? 3 : growth.regrowing ? 2 : Math.min(2, growth.phase * 3 / days.length);
        BlockState root = level.getBlockState(pos);
        BlockState upper = level.getBlockState(pos.above());
        if (root.is(this) && root.getValue(AGE) != age) {
            level.setBlock(pos, root.setValue(AGE, age), UPDATE_CLIENTS);
            if (root.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && upper.is(this)) {
                level.setBlock(pos.above(), upper.setValue(AGE, age), UPDATE_CLIENTS);
            }
        }
    }

    public void harvest(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(level).getState(level, pos);
        if (growth == null || !mature(growth, applySpeedGroToPhaseDays(getPhaseDaysForDisplay(), getTotalSpeedBoost(level, pos, growth)))) {
            return;
        }
        popResource(level, pos, finish(level, pos, growth, getRegrowDays()));
        if (player instanceof ServerPlayer server && !isPlayerPlacedDecorative(level, pos, state)) {
            PlayerStardewDataAPI.addExperience(server, SkillType.FARMING, data.farmingExperience());
        }
    }

    public ItemStack tryHarvestByJunimo(ServerLevel level, BlockPos pos, BlockState state, int farmingLevel, Consumer<ItemStack> output) {
        CropGrowthManager.CropGrowthState growth = CropGrowthManager.get(level).getState(level, pos);
        if (!state.is(this) || growth == null
                || !mature(growth, applySpeedGroToPhaseDays(getPhaseDaysForDisplay(), getTotalSpeedBoost(level, pos, growth)))) {
            return ItemStack.EMPTY;
        }
        ItemStack produce = finish(level, pos, growth, getRegrowDays());
        output.accept(produce.copy());
        return produce;
    }

    // After a harvest the crop regrows for the given days, or goes.
    private ItemStack finish(ServerLevel level, BlockPos pos, CropGrowthManager.CropGrowthState growth, int regrowDays) {
        if (regrowDays > 0) {
            growth.regrowing = true;
            growth.dayInPhase = regrowDays;
            syncVisualStage(level, pos, growth);
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(data.produce()));
    }

    private boolean isInSeason(Level level) {
        StardewCropDailyContext day = StardewCropRuntimeRegistry.activeDay();
        int season = day == null ? StardewTimeManager.get().getCurrentSeason() : day.season();
        return data.seasons().contains(StardewTimeManager.SEASONS.get(season));
    }

    private float getTotalSpeedBoost(ServerLevel level, BlockPos pos, CropGrowthManager.CropGrowthState growth) {
        FertilizerManager.Fertilizer fertilizer = FertilizerManager.get(level).getFertilizer(level, pos.below());
        return fertilizer == null ? 0 : fertilizer.speed();
    }

    /** Speed-Gro takes boost (a share) of the total days off, a day at a time from each phase in turn. */
    private static int[] applySpeedGroToPhaseDays(int[] phaseDays, float boost) {
        int[] days = Arrays.copyOf(phaseDays, phaseDays.length);
        int remove = (int) Math.ceil(Arrays.stream(days).sum() * boost);
        for (int round = 0; remove > 0 && round < 3; round++) {
            for (int i = 0; i < days.length && remove > 0; i++) {
                if (days[i] > (i == 0 ? 1 : 0)) {
                    days[i]--;
                    remove--;
                }
            }
        }
        return days;
    }

    /** A crop of two blocks: the root (lower half) and its upper half. */
    public static class Tall extends StardewCropBlock {
        public Tall(StardewCropData data) {
            super(data);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(BlockStateProperties.DOUBLE_BLOCK_HALF);
        }
    }
}

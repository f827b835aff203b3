// Stand-in for Minecraft's Block: its state definition, default state, item and drops.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        stateDefinition.getProperties().forEach(property -> values.put(property, property.getPossibleValues().iterator().next()));
        defaultState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public Item asItem() {
        return BuiltInRegistries.ITEM.stream().filter(item -> item.getBlock() == this).findFirst().orElse(Items.AIR);
    }

    public MutableComponent getName() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** What the block drops when it is broken; the game reads this from its loot table. */
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        Item item = asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        // Breaker and tool are ignored, so silk touch or fortune changes nothing; Minecraft passes
        // both to the loot table.
        return state.getBlock().getDrops(state, level, pos, blockEntity);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof ServerLevel server) {
            // Minecraft then also calls spawnAfterBreak, which this skips.
            getDrops(state, server, pos, blockEntity, null, ItemStack.EMPTY).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!stack.isEmpty()) {
            // The doTileDrops rule is not checked and the drop sits at the exact centre; Minecraft
            // skips drops when that rule is off and jitters the spot.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

// Stand-in for NeoForge's BlockCapability: providers registered per block entity type, asked by position.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, T>> providers = new HashMap<>();

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name) {
        return new BlockCapability<>();
    }

    @SuppressWarnings("unchecked")
    <E extends BlockEntity> void register(BlockEntityType<E> type, BiFunction<? super E, C, T> provider) {
        providers.put(type, (BiFunction<BlockEntity, C, T>) provider);
    }

    public T query(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        // Only the block entity's type selects a provider, and a missing block entity gives null,
        // unlike NeoForge, which also accepts providers registered per block.
        BiFunction<BlockEntity, C, T> provider = blockEntity == null ? null : providers.get(blockEntity.getType());
        return provider == null ? null : provider.apply(blockEntity, context);
    }
}

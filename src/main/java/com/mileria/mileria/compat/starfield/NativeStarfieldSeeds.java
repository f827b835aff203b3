/*
 * Lets the gene system read, accept and prepare native crop seeds. `type` resolves the seed's crop
 * id, and `accepts`, `genome` and `prepare` all depend on it. On the server the id comes from the
 * species the compat layer knows. On the client it comes from scanning the block registry. Runtime
 * failures while reading seed data make a stack count as not accepted instead of raising an error.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.compat.ExternalSeedSupport;
import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.api.genetic.AgriGenome;
import com.stardew.craft.block.crop.StardewCropBlock;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NativeStarfieldSeeds implements ExternalSeedSupport.Provider {
    @Override
    public boolean mayUseAnalyzer(Player player, BlockPos pos) {
        // Non-server players, such as the client side, and an inactive compat layer are always
        // allowed; otherwise the per-position tool permission decides.
        return !(player instanceof ServerPlayer server)
                || !StarfieldCompat.isActive()
                || StarfieldCompat.mayUseTools(server, pos);
    }

    private Optional<ResourceLocation> type(ItemStack stack, Level level) {
        // Disabled compat, an empty stack or a null level all give no type.
        if (!CompatConfig.enableStarfield || stack.isEmpty() || level == null) {
            return Optional.empty();
        }
        if (!level.isClientSide) {
            return StarfieldCompat.isActive()
                    ? StarfieldCompat.seed(stack).map(StarfieldCompat.Species::id)
                    : Optional.empty();
        }
        // The first crop block in registry order whose seed item matches wins, kept only if its id
        // is in the "stardewcraft" namespace.
        return BuiltInRegistries.BLOCK.stream()
                .filter(block -> block instanceof StardewCropBlock crop && crop.isSeedItem(stack))
                .map(BuiltInRegistries.BLOCK::getKey)
                .filter(id -> id.getNamespace().equals("stardewcraft"))
                .findFirst();
    }

    @Override
    public boolean accepts(ItemStack stack, Level level) {
        return genome(stack, level).isPresent();
    }

    @Override
    public Optional<AgriGenome> genome(ItemStack stack, Level level) {
        // Any runtime exception while reading the seed's data is treated as "no genome", so
        // `accepts` returns false for malformed seeds.
        try {
            return type(stack, level).map(id ->
                    AgriGenome.fromNBT(StarfieldGenomes.readSeed(stack, id)));
        } catch (RuntimeException invalid) {
            return Optional.empty();
        }
    }

    @Override
    public ItemStack prepare(ItemStack stack, Level level) {
        try {
            // An unknown type throws from `orElseThrow`; that exception is caught below and turned
            // into `ItemStack.EMPTY`.
            var id = type(stack, level).orElseThrow();
            var result = stack.copy();
            // The genome read from the input is written onto the copy, so only the returned stack
            // receives the write.
            StarfieldGenomes.writeSeed(result, id, StarfieldGenomes.readSeed(stack, id));
            return result;
        } catch (RuntimeException invalid) {
            return ItemStack.EMPTY;
        }
    }
}

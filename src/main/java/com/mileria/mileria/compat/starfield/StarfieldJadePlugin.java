/*
 * Connects starfield plant inspection to Jade. One Provider is registered for every block, both as
 * a server data provider and as a client tooltip component, but only when StarfieldCompat reports
 * itself available. On the server it attaches the reach-checked inspection report under a fixed
 * key. On the client it turns that report into tooltip lines, provided the config is enabled and
 * StarfieldPlantClient.matches accepts it for the targeted position.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.config.CompatConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public final class StarfieldJadePlugin implements IWailaPlugin {
  public static final class Provider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    @Override
    public ResourceLocation getUid() {
      return ResourceLocation.parse("mileria:starfield_inspection");
    }

    @Override
    public boolean shouldRequestData(final BlockAccessor accessor) {
      if (!CompatConfig.enableStarfield) return false;
      if (!accessor.getLevel().isClientSide())
        return StarfieldCompat.inspect(accessor.getLevel(), accessor.getPosition()).isPresent();
      BlockPos pos = accessor.getPosition();
      final BlockState state = accessor.getBlockState();
      // The upper half of a double-block plant is looked up by the half below, because cached
      // entries are keyed by root.
      if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER)
        pos = pos.below();
      // The block's registry id must also equal the entry's form, so a stale cache entry under a
      // different block does not trigger a request.
      return StarfieldPlantClient.get(pos)
          .filter(entry -> entry.form().equals(BuiltInRegistries.BLOCK.getKey(accessor.getBlock())))
          .isPresent();
    }

    @Override
    public void appendServerData(final CompoundTag data, final BlockAccessor accessor) {
      if (accessor.getPlayer() instanceof ServerPlayer player)
        StarfieldInspectionSync.inspect(player, accessor.getPosition())
            .ifPresent(tag -> data.put("mileria:starfield_inspection", tag));
    }

    @Override
    public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor, final IPluginConfig config) {
      final CompoundTag tag = accessor.getServerData().getCompound("mileria:starfield_inspection");
      // Holding shift selects the extended tooltip with seasons, watering, fertilizer and genes.
      if (CompatConfig.enableStarfield && !tag.isEmpty() && StarfieldPlantClient.matches(accessor.getLevel(), accessor.getPosition(), tag))
        StarfieldInspection.tooltip(tag, accessor.getPlayer().isShiftKeyDown()).forEach(tooltip::add);
    }
  }

  private static final Provider PROVIDER = new Provider();

  @Override
  public void register(final IWailaCommonRegistration registration) {
    if (StarfieldCompat.isAvailable())
      registration.registerBlockDataProvider(PROVIDER, Block.class);
  }

  @Override
  public void registerClient(final IWailaClientRegistration registration) {
    if (StarfieldCompat.isAvailable())
      registration.registerBlockComponent(PROVIDER, Block.class);
  }
}

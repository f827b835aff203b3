/*
 * Checks and renders inspection reports for starfield plants. These reports are NBT tags with
 * schema 1, carrying the plant entry, root position, dimension, block states and growth fields.
 * The matches method decides whether a report still describes the live blocks. The tooltip method
 * turns a report into translated lines, with extra detail in extended mode.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.genetic.AgriGenome;
import com.mileria.mileria.common.util.LangUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;

public final class StarfieldInspection {
  private StarfieldInspection() {
  }

  /**
   * True only for schema 1 and the same dimension, at the root or the block above it. The encoded
   * entry must also equal the stored "entry", and the block-state strings at the root and the
   * block below must equal "state" and "soil". Any growth or soil change therefore invalidates an
   * older report.
   */
  public static boolean matches(final Level level, final BlockPos pos, final Optional<StarfieldPlantData.Entry> entry, final CompoundTag tag) {
    if (tag.getInt("schema") != 1 || !level.dimension().location().toString().equals(tag.getString("dimension")))
      return false;
    final BlockPos root = BlockPos.of(tag.getLong("root"));
    return (pos.equals(root) || pos.equals(root.above())) && entry
        .map(value -> value.encode()
            .equals(tag.getCompound("entry")))
        .orElse(false)
        && level.getBlockState(root).toString().equals(tag.getString("state"))
        && level.getBlockState(root.below()).toString().equals(tag.getString("soil"));
  }

  public static List<Component> tooltip(
      CompoundTag tag, boolean extended) {
    // Tags without schema 1 or an "entry" produce no lines.
    if (tag.getInt("schema") != 1 || !tag.contains("entry"))
      return List.of();
    final StarfieldPlantData.Entry entry = StarfieldPlantData.Entry.decode(
        tag.getCompound("entry"));
    final List<Component> result = new ArrayList<>();
    result.add(LangUtils.plantName(entry.type().toString()));
    if (tag.getBoolean("forage"))
      result.add(Component.translatable("mileria.starfield.forage",
          BuiltInRegistries.BLOCK.get(entry.form()).getName()));
    if (tag.getBoolean("mature"))
      result.add(Component.translatable("mileria.starfield.ready"));
    else {
      // The phase is shown one-based and capped at the phase count: phase 3 of 4 shows 4/4, and
      // phase 5 of 4 also shows 4/4. A negative phase means the progress is unknown.
      result.add(tag.getBoolean("regrowing")
          ? Component.translatable("mileria.starfield.regrowing")
          : tag.getInt("phase") < 0
              ? Component.translatable("mileria.starfield.progress_unknown")
              : Component.translatable(
                  "mileria.starfield.phase",
                  Math.min(tag.getInt("phase") + 1, tag.getInt("phases")),
                  tag.getInt("phases")));
      // A negative "remaining" value means the time left is unknown.
      result.add(tag.getInt("remaining") < 0
          ? Component.translatable("mileria.starfield.progress_unknown")
          : Component.translatable("mileria.starfield.remaining",
              tag.getInt("remaining")));
    }
    result.add(Component.translatable(
        "mileria.starfield.water."
            + (tag.getBoolean("wet") ? "wet" : "dry")));
    result.add(Component.translatable(
        "mileria.starfield.season", season(tag.getString("season"))).append(Component.translatable(
            "mileria.starfield.season."
                + (tag.getBoolean("inSeason")
                    ? "allowed" : "outside"))));
    if (tag.getBoolean("seasonPaused"))
      result.add(Component.translatable("mileria.starfield.resistance_grace",
          tag.getInt("graceRemaining")));
    // Extended mode adds the allowed seasons, the last watering, the fertilizer and every stat
    // gene.
    if (extended) {
      final ListTag
          seasons = tag.getList("seasons", Tag.TAG_STRING);
      if (!seasons.isEmpty()) {
        final MutableComponent
            line = Component.translatable("mileria.starfield.seasons");
        for (int index = 0; index < seasons.size(); index++) {
          if (index > 0)
            line.append(", ");
          line.append(season(seasons.getString(index)));
        }
        result.add(line);
      }
      result.add(Component.translatable("mileria.starfield.water.last",
          Component.translatable("mileria.starfield."
              + (tag.getBoolean("lastWatered") ? "yes" : "no"))));
      // An empty fertilizer string means none is shown. Otherwise it is translated under the
      // item.stardewcraft namespace.
      if (!tag.getString("fertilizer").isEmpty())
        result.add(Component.translatable("mileria.starfield.fertilizer",
            Component.translatable("item.stardewcraft."
                + tag.getString("fertilizer"))));
      AgriGenome
          genome = AgriGenome.fromNBT(entry.genome());
      // Genes are sorted by id so the line order stays the same between reports.
      genome.getStatGenes().stream()
          .sorted(Comparator.comparing(pair -> pair.getGene().getId()))
          .forEach(pair -> result.add(
              Component.translatable("mileria.starfield.gene",
                  Component.translatable(
                      "mileria.stat." + pair.getGene().getId()),
                  pair.getDominant().trait(),
                  pair.getRecessive().trait())));
      result.add(Component.translatable(
          "mileria.starfield.genes_preview"));
    }
    return List.copyOf(result);
  }

  /**
   * Season names map to mileria.season keys, with "fall" renamed to "autumn"; every other value is
   * used unchanged.
   */
  private static Component season(String value) {
    return Component
        .translatable(
            "mileria.season."
                + (value.equals("fall") ? "autumn" : value));
  }
}

/*
 * Keeps the client's copy of synced starfield plant entries for one world, dimension and server
 * session. Entries are keyed by root position. A second index groups plants that have sticks by
 * chunk for rendering, and a third map holds short-lived inspection reports. The bind method must
 * run first: apply and applyInspection ignore data while no world is bound or when the dimension
 * differs. A new session seen in apply wipes all three maps, and applyInspection also requires
 * that session.
 */
package com.mileria.mileria.compat.starfield;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public final class StarfieldPlantCache {
  private Object world
      ;
  private
  ResourceLocation dimension;
  private UUID session;
  private
  final Map<BlockPos, StarfieldPlantData.Entry> plants = new HashMap<>();
  private final Map<ChunkPos, Map<BlockPos, StarfieldPlantData.Entry>> sticks = new HashMap<>();
  private record Inspection(CompoundTag tag, long received) {}
  private final Map<BlockPos, Inspection> inspections = new HashMap<>();

  public void bind(Object world, ResourceLocation dimension) {
    // The world is compared by identity. A different world or dimension clears everything before
    // rebinding.
    if (this.world != world || !dimension.equals(this.dimension)) {
      this.clear();
      this.world = world;
      this.dimension = dimension;
    }
  }

  public void apply(
      UUID session, ResourceLocation dimension,
      BlockPos root,
      Optional<StarfieldPlantData.Entry> entry) {
    if (world == null
        || !dimension.equals(this.dimension))
      return;
    if (!session.equals(this.session)) {
      plants.clear();
      sticks.clear();
      inspections.clear();
      this.session = session;
    }
    // A stored inspection is dropped whenever the entry changes or is removed, since inspections
    // are validated against the encoded entry.
    if (!entry.equals(Optional.ofNullable(plants.get(root))))
      inspections.remove(root);
    if (entry.isPresent())
      plants.put(root.immutable(), entry.get());
    else
      plants.remove(root);
    ChunkPos chunk = new ChunkPos(root);
    // The root is first removed from its chunk's sticks index, and a chunk map left empty is
    // dropped. The root is re-added only when the new entry has sticks.
    Map<BlockPos, StarfieldPlantData.Entry> index = sticks
        .get(chunk);
    if (index != null) {
      index.remove(root);
      if (index.isEmpty())
        sticks.remove(chunk);
    }
    entry.filter(value -> !value.sticks().isEmpty())
        .ifPresent(value -> sticks
            .computeIfAbsent(chunk, ignored -> new HashMap<>())
            .put(root.immutable(), value));
  }

  public Optional<StarfieldPlantData.Entry> get(BlockPos root) {
    return Optional.ofNullable(plants.get(root));
  }

  public void applyInspection(UUID session,
      ResourceLocation dimension, BlockPos root,
      CompoundTag tag, long now) {
    if (world == null
        || !dimension.equals(this.dimension)
        || !session.equals(this.session))
      return;
    var entry = get(root);
    if (tag.isEmpty()) {
      inspections.remove(root);
      return;
    }
    // A report is stored only if its schema, root, dimension and encoded entry all match the
    // cached plant. Otherwise it is ignored and any earlier report stays.
    if (tag.getInt("schema") == 1
        && tag.getLong("root") == root.asLong()
        && dimension.toString()
            .equals(tag.getString("dimension"))
        && entry.isPresent() && entry.get().encode()
            .equals(tag.getCompound("entry")))
      inspections.put(root.immutable(),
          new Inspection(tag.copy(), now));
  }

  public Optional<CompoundTag> inspection(
      BlockPos root, long now) {
    var value = inspections.get(root);
    // A report is valid for 20 time units after receipt: received at 100, it is returned for now
    // values from 100 through 120. A clock earlier than the receipt time yields empty. A copy is
    // returned so callers cannot alter the stored tag.
    return value != null && now >= value.received
        && now - value.received <= 20 ? Optional
            .of(value.tag.copy()) : Optional.empty();
  }

  public void forget(ChunkPos chunk) {
    sticks.remove(chunk);
    // Plants and inspections are filtered by the chunk of their root position.
    plants.keySet()
        .removeIf(root -> new ChunkPos(root).equals(chunk));
    inspections.keySet()
        .removeIf(root -> new ChunkPos(root).equals(chunk));
  }

  public void forEachSticks(ChunkPos center,
      int radius, BiConsumer<BlockPos, StarfieldPlantData.Entry> render) {
    // Visits a square of (2·radius+1)² chunks around the centre; a radius of 2 covers 25 chunks.
    for (int x = center.x - radius; x <= center.x + radius; x++)
      for (int z = center.z - radius; z <= center.z + radius; z++) {
        Map<BlockPos, StarfieldPlantData.Entry> entries = sticks
            .get(new ChunkPos(x, z));
        if (entries != null)
          entries.forEach(render);
      }
  }

  public void clear() {
    this.plants.clear();
    this.sticks.clear();
    this.inspections.clear();
    // Clearing the world and dimension makes apply and applyInspection ignore input until the next
    // bind.
    this.world = null;
    this.dimension = null;
    this.session = null;
  }
}

/*
 * Server-wide saved data that maps each dimension and root position to a planting entry. It is
 * stored once, in the overworld's data storage, and a second index groups entries by chunk for
 * syncing. put and remove keep both indexes in step, mark the data dirty and tell
 * StarfieldPlantSync so watching players receive the change. Loading keeps going past bad data:
 * each row that fails is kept as-is and its root is blocked from writes. A save with an unknown
 * schema is kept whole, which disables every write and makes save return it unchanged.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class StarfieldPlantData extends SavedData {
    public static final String STORAGE = "mileria_starfield_plants";

    /**
     * form is the block id the planting shows as; the five-argument constructor sets it equal to
     * type.
     */
    public record Entry(UUID plantingId, ResourceLocation type, CompoundTag genome, CompoundTag seedTemplate, String sticks, ResourceLocation form) {
        public Entry(UUID plantingId, ResourceLocation type, CompoundTag genome, CompoundTag seedTemplate, String sticks) {
            this(plantingId, type, genome, seedTemplate, sticks, type);
        }

        /**
         * The tags are copied on the way in, and the accessors below return copies, so no caller
         * can change an entry's stored genome or seed.
         */
        public Entry {
            genome = genome.copy();
            seedTemplate = seedTemplate.copy();
        }

        public CompoundTag genome() {
            return genome.copy();
        }

        public CompoundTag seedTemplate() {
            return seedTemplate.copy();
        }

        /**
         * form is written only when it differs from type, and decode falls back to type when the
         * key is absent, so both kinds of entry survive a round trip.
         */
        public CompoundTag encode() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("plantingId", plantingId);
            tag.putString("type", type.toString());
            tag.put("genome", genome());
            tag.put("seed", seedTemplate());
            tag.putString("sticks", sticks);
            if (!form.equals(type)) tag.putString("form", form.toString());
            return tag;
        }

        /**
         * Every failed check, including one from parsing a resource location, ends as a
         * RuntimeException, which load catches to keep the row.
         */
        public static Entry decode(CompoundTag tag) {
            if (!tag.hasUUID("plantingId")) throw new IllegalArgumentException("Missing planting UUID");
            ResourceLocation type = ResourceLocation.parse(tag.getString("type"));
            CompoundTag genome = tag.getCompound("genome");
            StarfieldGenomes.validate(genome, type);
            String sticks = tag.getString("sticks");
            // The empty string is accepted along with the three named variants; any other value
            // rejects the whole entry.
            if (!List.of("", "wooden", "iron", "obsidian").contains(sticks)) {
                throw new IllegalArgumentException("Unknown stick variant: " + sticks);
            }
            ResourceLocation form = tag.contains("form") ? ResourceLocation.parse(tag.getString("form")) : type;
            // A form that differs from type is allowed only for the four stardewcraft seasonal
            // wild seed crops shown as a stardewcraft forage_ block. For example, type
            // summer_wild_seed_crop with a form starting forage_ passes, while any other pair
            // throws.
            if (!form.equals(type)) {
                if (!type.getNamespace().equals("stardewcraft") || !List.of("spring_wild_seed_crop", "summer_wild_seed_crop", "fall_wild_seed_crop", "winter_wild_seed_crop").contains(type.getPath())) {
                    throw new IllegalArgumentException("Unsupported special crop form");
                }
                if (!form.getNamespace().equals("stardewcraft") || !form.getPath().startsWith("forage_")) {
                    throw new IllegalArgumentException("Unsupported special crop form");
                }
            }
            return new Entry(tag.getUUID("plantingId"), type, genome, tag.getCompound("seed"), sticks, form);
        }
    }

    /**
     * The main index, keyed by dimension and exact root block.
     */
    private final Map<GlobalPos, Entry> plants = new HashMap<>();
    /**
     * Keyed by dimension and chunk world origin, each value holding the roots inside that chunk;
     * index and remove keep it matching plants.
     */
    private final Map<GlobalPos, Map<GlobalPos, Entry>> chunks = new HashMap<>();
    /**
     * Raw rows that failed to load, written back on every save so they are not lost.
     */
    private final ListTag preserved = new ListTag();
    /**
     * Roots of rows that failed after their key was read. put refuses them, so a new entry cannot
     * sit beside the kept row.
     */
    private final Set<GlobalPos> blockedRoots = new HashSet<>();
    /**
     * Non-null only when the saved schema was not 1; it then holds the whole loaded tag.
     */
    private CompoundTag futureSchema;

    /**
     * Creates the data if none is saved. existing only looks it up and does not create it.
     */
    public static StarfieldPlantData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(StarfieldPlantData::new, StarfieldPlantData::load), STORAGE);
    }

    public static StarfieldPlantData existing(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().get(new SavedData.Factory<>(StarfieldPlantData::new, StarfieldPlantData::load), STORAGE);
    }

    public boolean writable() {
        return futureSchema == null;
    }
    public boolean writable(GlobalPos root) {
        return writable() && !blockedRoots.contains(root);
    }

    public Optional<Entry> get(GlobalPos key) {
        return Optional.ofNullable(plants.get(key));
    }

    /**
     * Returns an immutable copy, so the caller may iterate while the store changes.
     */
    public Map<GlobalPos, Entry> inChunk(ServerLevel level, ChunkPos chunk) {
        return Map.copyOf(chunks.getOrDefault(GlobalPos.of(level.dimension(), chunk.getWorldPosition()), Map.of()));
    }

    /**
     * Example: root (37, 64, -5) lies in chunk (2, -1), whose world origin (32, 0, -16) becomes
     * the key.
     */
    private static GlobalPos chunkKey(GlobalPos root) {
        return GlobalPos.of(root.dimension(), new ChunkPos(root.pos()).getWorldPosition());
    }

    private void index(GlobalPos root, Entry entry) {
        plants.put(root, entry);
        chunks.computeIfAbsent(chunkKey(root), ignored -> new HashMap<>()).put(root, entry);
    }

    /**
     * Throws when writes are disabled or the root is blocked. The key uses an immutable copy so a
     * mutable BlockPos cannot change it later.
     */
    void put(ServerLevel level, BlockPos root, Entry entry) {
        if (!writable(GlobalPos.of(level.dimension(), root))) {
            throw new IllegalStateException("Unknown or invalid Starfield sidecar data; preserving saved entry");
        }
        index(GlobalPos.of(level.dimension(), root.immutable()), entry);
        setDirty();
        StarfieldPlantSync.changed(level, root, Optional.of(entry));
    }

    /**
     * Does nothing under an unknown schema. On a blocked root it deletes the kept rows for that
     * root and dimension, unblocking it, and counts as a change even with no live entry.
     */
    void remove(ServerLevel level, BlockPos root) {
        if (!writable()) return;
        GlobalPos key = GlobalPos.of(level.dimension(), root);
        boolean changed = plants.remove(key) != null;
        var chunk = chunks.get(chunkKey(key));
        if (chunk != null) {
            chunk.remove(key);
            if (chunk.isEmpty()) chunks.remove(chunkKey(key));
        }
        if (blockedRoots.remove(key)) {
            preserved.removeIf(value -> {
                CompoundTag row = (CompoundTag) value;
                return row.contains("root", Tag.TAG_LONG)
                    && row.getLong("root") == root.asLong()
                    && row.getString("dimension").equals(level.dimension().location().toString());
            });
            changed = true;
        }
        if (changed) {
            setDirty();
            StarfieldPlantSync.changed(level, root, Optional.empty());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Under an unknown schema the stored tag is returned unchanged, and the tag passed in is
        // ignored.
        if (futureSchema != null) return futureSchema.copy();
        tag.putInt("schema", 1);
        // Kept invalid rows are written first and live entries after them, so bad rows survive
        // each save and load cycle.
        ListTag entries = preserved.copy();
        plants.forEach((key, entry) -> {
            CompoundTag value = entry.encode();
            value.putString("dimension", key.dimension().location().toString());
            value.putLong("root", key.pos().asLong());
            entries.add(value);
        });
        tag.put("plants", entries);
        return tag;
    }

    public static StarfieldPlantData load(CompoundTag tag, HolderLookup.Provider registries) {
        StarfieldPlantData data = new StarfieldPlantData();
        // A missing schema key reads as 0, so it is also treated as unknown.
        if (tag.getInt("schema") != 1) {
            data.futureSchema = tag.copy();
            MileRia.LOGGER.error("Unknown Starfield sidecar schema {}; data is preserved and writes disabled", tag.getInt("schema"));
            return data;
        }
        for (Tag value : tag.getList("plants", Tag.TAG_COMPOUND)) {
            CompoundTag row = (CompoundTag) value;
            GlobalPos key = null;
            try {
                if (!row.contains("root", Tag.TAG_LONG)) {
                    throw new IllegalArgumentException("Missing root");
                }
                ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(row.getString("dimension")));
                key = GlobalPos.of(dimension, BlockPos.of(row.getLong("root")));
                // On a duplicate, the first row stays indexed, but the catch below blocks its root
                // and keeps the second row raw.
                if (data.plants.containsKey(key)) {
                    throw new IllegalArgumentException("Duplicate root");
                }
                data.index(key, Entry.decode(row));
            } catch (RuntimeException exception) {
                // key is still null when the root or dimension could not be read; such a row is
                // kept but blocks no root.
                if (key != null) data.blockedRoots.add(key);
                data.preserved.add(row.copy());
                MileRia.LOGGER.warn("Invalid Starfield sidecar entry preserved: {}", exception.getMessage());
            }
        }
        return data;
    }
}

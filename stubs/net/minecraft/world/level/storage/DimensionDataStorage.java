// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name. Saving writes the dirty data
// to NBT "files" (kept in memory here) and unloads it, so the next access after a restart reads it back.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && files.containsKey(name)) {
            data = factory.deserializer().apply(files.get(name).getCompound("data").copy(), RegistryAccess.INSTANCE);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), RegistryAccess.INSTANCE));
                files.put(name, file);
                data.setDirty(false);
            }
        });
        cache.clear();
    }
}

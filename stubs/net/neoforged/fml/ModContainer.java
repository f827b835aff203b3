// Stand-in for FML's ModContainer: a loaded mod, its version, event bus and configs.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private static final Pattern LINE = Pattern.compile("^\\s*([A-Za-z0-9_.-]+)\\s*=\\s*(.+?)\\s*$", Pattern.MULTILINE);
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final ModInfo info;
    private final IEventBus eventBus;

    public ModContainer(String modId, String version, IEventBus eventBus) {
        this.info = new ModInfo(modId, version);
        this.eventBus = eventBus;
    }

    public String getModId() {
        return info.getModId();
    }

    public ModInfo getModInfo() {
        return info;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Loads {@code <game dir>/config/<mod id>-<type>.toml} (or keeps the defaults), then posts the loading event. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Every type, server included, is read from config here, and a missing file is never
        // written. NeoForge keeps server configs in the world's serverconfig folder and writes the
        // defaults to a missing file.
        Path file = Path.of(System.getProperty("standin.gameDir", "run"), "config", getModId() + "-" + type.extension() + ".toml");
        Map<String, java.util.List<String>> values = new HashMap<>();
        if (Files.exists(file)) {
            try {
                // Only flat key = value lines are read, so TOML section headers are skipped and
                // keys lose their section.
                Matcher line = LINE.matcher(Files.readString(file));
                while (line.find()) {
                    Matcher string = STRING.matcher(line.group(2));
                    java.util.List<String> list = new java.util.ArrayList<>();
                    while (string.find()) {
                        list.add(string.group(1));
                    }
                    if (list.isEmpty() && !line.group(2).startsWith("[")) {
                        list.add(line.group(2));
                    }
                    values.put(line.group(1), list);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        spec.load(values);
        ModConfig config = new ModConfig(type, spec, this);
        eventBus.post(new ModConfigEvent.Loading(config));
    }

    public static final class ModInfo {
        private final String modId;
        private final String version;

        ModInfo(String modId, String version) {
            this.modId = modId;
            this.version = version;
        }

        public String getModId() {
            return modId;
        }

        public Object getVersion() {
            return version;
        }
    }
}

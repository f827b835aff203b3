// Stand-in for NeoForge's ModConfigSpec: named string-list and boolean values with defaults, filled when the config loads.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public void load(Map<String, List<String>> read) {
        values.forEach(value -> value.load(read));
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped in this stub, unlike NeoForge, which writes it into the config
         * file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaults,
                                                                    Supplier<T> newElement, Predicate<Object> validator) {
            ConfigValue<List<? extends T>> value = new ConfigValue<>(path, defaults.get(), validator);
            values.add(value);
            return value;
        }

        public ConfigValue<Boolean> define(String path, boolean defaultValue) {
            ConfigValue<Boolean> value = new ConfigValue<>(path, defaultValue, text -> text.equals("true") || text.equals("false"));
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static final class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaults;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(String path, T defaults, Predicate<Object> validator) {
            this.path = path;
            this.defaults = defaults;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        void load(Map<String, List<String>> read) {
            List<String> loaded = read.get(path);
            if (defaults instanceof Boolean) {
                value = loaded == null || loaded.size() != 1 || !validator.test(loaded.getFirst()) ? defaults : (T) Boolean.valueOf(loaded.getFirst());
            } else {
                value = loaded == null ? defaults : (T) loaded.stream().filter(validator).toList();
            }
        }

        @Override
        public T get() {
            // Before load this stub gives the default, unlike NeoForge, which throws when a value
            // is read before its config is loaded.
            return value == null ? defaults : value;
        }
    }
}

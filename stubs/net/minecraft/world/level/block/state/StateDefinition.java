// Stand-in for Minecraft's state definition: the properties of a block and its default values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    private StateDefinition(List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public Property<?> getProperty(String name) {
        return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    public static final class Builder<O, S> {
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.putIfAbsent(property.getName(), property) != null) {
                    throw new IllegalArgumentException("Duplicate property " + property.getName());
                }
            }
            return this;
        }

        /**
         * Builds no states, unlike Minecraft's create, which makes every combination of values and
         * a default state.
         */
        public StateDefinition<O, S> create() {
            return new StateDefinition<>(List.copyOf(properties.values()));
        }
    }
}

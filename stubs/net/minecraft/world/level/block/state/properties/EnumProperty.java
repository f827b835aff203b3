// Stand-in for Minecraft's enum block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz) {
        super(name, clazz);
        // Repeated serialized names are not checked; Minecraft's constructor throws on them.
        values = Arrays.asList(clazz.getEnumConstants());
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }

    @Override
    public Optional<T> getValue(String name) {
        return values.stream().filter(value -> value.getSerializedName().equals(name)).findFirst();
    }
}

// Stand-in for Minecraft's data component type: a key for a value an item stack carries.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}

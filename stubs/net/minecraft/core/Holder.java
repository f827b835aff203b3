// Stand-in for Minecraft's Holder: a registered value and the tags bound to it.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    final class Reference<T> implements Holder<T> {
        private final T value;
        private final ResourceLocation id;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(T value, ResourceLocation id) {
            this.value = value;
            this.id = id;
        }

        @Override
        public T value() {
            return value;
        }

        public ResourceLocation id() {
            return id;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        /** Binds a tag, as a data pack's tag file does. */
        public void bindTag(TagKey<T> tag) {
            tags.add(tag);
        }
    }
}

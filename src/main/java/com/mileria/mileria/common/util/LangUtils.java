package com.mileria.mileria.common.util;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class LangUtils {
    private LangUtils() {
    }

    /** A plant's name: the translation of {@code plant.<namespace>.<path>}, or the id itself if it is none. */
    public static Component plantName(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Component.literal(id)
                : Component.translatableWithFallback("plant." + location.getNamespace() + "." + location.getPath().replace('/', '.'), id);
    }
}

package com.mileria.mileria.api.tools.magnifying;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Something the magnifying glass can inspect: it adds its lines to the tooltip, more when extended.
 */
@FunctionalInterface
public interface MagnifyingInspectable {
    void addInformation(List<Component> tooltip, boolean extended);
}

package com.mileria.mileria.client.gui;

import com.mileria.mileria.api.tools.magnifying.MagnifyingInspectable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * The lines shown while the local player looks at something through the magnifying glass.
 */
public final class MagnifyingGlassOverlay {
    private static final List<Inspector> INSPECTORS = new ArrayList<>();

    private MagnifyingGlassOverlay() {
    }

    public static void addInspector(Inspector inspector) {
        INSPECTORS.add(inspector);
    }

    @FunctionalInterface
    public interface Inspector {
        Optional<MagnifyingInspectable> inspect(Level level, Player player, HitResult hit);
    }
}

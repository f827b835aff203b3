/*
 * Keeps inspectors added through addInspector and, after each GUI render, asks them in the order
 * they were added about what the crosshair hits. This happens only while the local player holds
 * the magnifying glass in either hand. The first inspector that returns a present value supplies
 * the lines to draw, and the later ones are not asked that frame. The inspector list is static and
 * shared by every render call.
 */
package com.mileria.mileria.client.gui;

import com.mileria.mileria.api.tools.magnifying.MagnifyingInspectable;
import com.mileria.mileria.common.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The lines shown while the local player looks at something through the magnifying glass.
 */
public final class MagnifyingGlassOverlay {
    /**
     * Order matters: when several inspectors could answer for the same hit, the one added earliest
     * wins.
     */
    private static final List<Inspector> INSPECTORS = new ArrayList<>();

    private MagnifyingGlassOverlay() {
    }

    public static void addInspector(Inspector inspector) {
        INSPECTORS.add(inspector);
    }

    /** Draws, beside the crosshair, the lines of the first inspector that answers (more while sneaking). */
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        HitResult hit = minecraft.hitResult;
        // A missing player, level or hit skips drawing, and so does a MISS hit, which means
        // nothing is targeted.
        if (player == null || minecraft.level == null || hit == null || hit.getType() == HitResult.Type.MISS
                || !player.getMainHandItem().is(ModItems.MAGNIFYING_GLASS.get()) && !player.getOffhandItem().is(ModItems.MAGNIFYING_GLASS.get())) {
            return;
        }
        for (Inspector inspector : INSPECTORS) {
            Optional<MagnifyingInspectable> inspectable = inspector.inspect(minecraft.level, player, hit);
            if (inspectable.isPresent()) {
                List<Component> lines = new ArrayList<>();
                // The shift key decides whether the inspectable adds its extended lines.
                inspectable.get().addInformation(lines, player.isShiftKeyDown());
                GuiGraphics graphics = event.getGuiGraphics();
                // Lines start 8 pixels right of and below the screen centre, each one a font line
                // lower; on a 320 by 240 GUI the first line sits at x 168, y 128.
                int y = graphics.guiHeight() / 2 + 8;
                for (Component line : lines) {
                    graphics.drawString(minecraft.font, line, graphics.guiWidth() / 2 + 8, y, 0xFFFFFF);
                    y += minecraft.font.lineHeight;
                }
                // Returning here means at most one inspectable is drawn per frame.
                return;
            }
        }
    }

    @FunctionalInterface
    public interface Inspector {
        Optional<MagnifyingInspectable> inspect(Level level, Player player, HitResult hit);
    }
}

// Stand-in for Minecraft's GuiGraphics: the screen of one frame (854x480 at GUI scale 2); records the text drawn on it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<Component> drawn = new ArrayList<>();

    public int guiWidth() {
        return 427;
    }

    public int guiHeight() {
        return 240;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(text);
        return x + text.getString().length() * 6;
    }
}

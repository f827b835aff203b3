// Stand-in for Minecraft's ModelBlockRenderer: records each model it is asked to draw, where and into what buffer.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model) {
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model, float red, float green,
                            float blue, int light, int overlay) {
        drawn.add(new Drawn(pose, buffer, state, model));
    }
}

// Stand-in for NeoForge's RenderLevelStageEvent: a stage of drawing the level, with the camera, poses and frustum.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, Frustum frustum) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.frustum = frustum;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    public Frustum getFrustum() {
        return frustum;
    }

    public enum Stage {
        AFTER_SOLID_BLOCKS, AFTER_BLOCK_ENTITIES
    }
}

/*
 * Draws stick models on the client after block entities, for cached entries in chunks around the
 * camera. Each root is skipped unless its chunk is loaded, it is within 64 blocks, it is in the
 * view frustum and its block still matches the entry's form. The model named by the entry's sticks
 * value is then drawn with the block's state and light into the cutout-mipped buffer, which is
 * flushed once at the end.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.common.util.PlatformClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class StarfieldSticksRenderer {
    private StarfieldSticksRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || !CompatConfig.enableStarfield) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poses = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // The chunk radius is capped at 4. For example, render distance 12 gives 4 and render
        // distance 2 gives 2.
        int radius = Math.min(minecraft.options.getEffectiveRenderDistance(), 4);
        StarfieldPlantClient.forEachSticks(new ChunkPos(BlockPos.containing(camera)), radius, (root, entry) -> {
            // Shifting right by 4 turns block coordinates into chunk coordinates; roots in chunks
            // that are not loaded are skipped.
            if (!level.getChunkSource().hasChunk(root.getX() >> 4, root.getZ() >> 4)) return;
            // The 64-block limit is compared squared, as 4096, against the distance from the
            // camera to the block centre.
            if (root.distToCenterSqr(camera) > 64 * 64) return;
            // The box is enlarged by 0.25 so sticks at the edge of the view are not culled too
            // early.
            if (!event.getFrustum().isVisible(new AABB(root).inflate(0.25))) return;
            BlockState state = level.getBlockState(root);
            // A root whose block no longer has the entry's form gets no sticks.
            if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(entry.form())) return;
            // The model path comes from the sticks value; for example, "iron" gives
            // mileria:block/iron_crop_sticks.
            BakedModel model = PlatformClient.get().getStandaloneModel(ResourceLocation.fromNamespaceAndPath("mileria", "block/" + entry.sticks() + "_crop_sticks"));
            if (model == null) return;
            poses.pushPose();
            // The pose stack is relative to the camera, so the block position is offset by the
            // camera position.
            poses.translate(root.getX() - camera.x, root.getY() - camera.y, root.getZ() - camera.z);
            minecraft.getBlockRenderer().getModelRenderer().renderModel(poses.last(), buffers.getBuffer(RenderType.cutoutMipped()), state, model, 1F, 1F, 1F, LevelRenderer.getLightColor(level, root), OverlayTexture.NO_OVERLAY);
            poses.popPose();
        });
        // The cutout-mipped batch is flushed once after all roots, instead of once per model.
        buffers.endBatch(RenderType.cutoutMipped());
    }
}

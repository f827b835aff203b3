// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> buffers = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, VertexConsumer::new);
        }

        /** Draws what was put in the type's buffer; the stand-in draws nothing and only closes the batch. */
        public void endBatch(RenderType type) {
            buffers.remove(type);
        }
    }
}

// Stand-in for Mojang's VertexConsumer: a buffer of one render type.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.RenderType;

public record VertexConsumer(RenderType type) {
}

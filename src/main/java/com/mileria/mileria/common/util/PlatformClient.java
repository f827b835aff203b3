package com.mileria.mileria.common.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * What the mod asks of the loader on the client.
 */
public final class PlatformClient {
    private static final PlatformClient INSTANCE = new PlatformClient();

    private PlatformClient() {
    }

    public static PlatformClient get() {
        return INSTANCE;
    }

    /** A model loaded on its own (not for a block state), by its location. */
    @Nullable
    public BakedModel getStandaloneModel(ResourceLocation location) {
        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel model = models.getModel(ModelResourceLocation.standalone(location));
        return model == models.getMissingModel() ? null : model;
    }
}

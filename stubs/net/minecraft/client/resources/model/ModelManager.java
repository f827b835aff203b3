// Stand-in for Minecraft's ModelManager: a model is there when its json is among the loaded resources.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    public BakedModel getModel(ResourceLocation location) {
        String file = "assets/" + location.getNamespace() + "/models/" + location.getPath() + ".json";
        return ModelManager.class.getClassLoader().getResource(file) == null ? null : new BakedModel() {
            @Override
            public String toString() {
                return location.toString();
            }
        };
    }
}

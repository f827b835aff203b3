// Stand-in for Minecraft's ModelManager: it bakes the standalone models registered with NeoForge whose json is among the
// loaded resources; any other location gives the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModelManager {
    private final BakedModel missingModel = new BakedModel() {
    };
    private final Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();

    public void bake(Set<ModelResourceLocation> standalone) {
        for (ModelResourceLocation location : standalone) {
            String file = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
            if (ModelManager.class.getClassLoader().getResource(file) != null) {
                baked.put(location, new BakedModel() {
                    @Override
                    public String toString() {
                        return location.id().toString();
                    }
                });
            }
        }
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return baked.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }
}

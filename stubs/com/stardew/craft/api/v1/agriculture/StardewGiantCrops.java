// Stand-in for stardewcraft's StardewGiantCrops: giant crop forms and the handler that plans where one forms.
package com.stardew.craft.api.v1.agriculture;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public final class StardewGiantCrops {
    /** Forms the giant when every position of its footprint holds one of the crops: those positions change. */
    public static final Handler HANDLER = (context, crops) -> crops.size() == context.definition().width() * context.definition().depth()
            ? crops.stream().map(StardewCropState::root).toList() : List.of();

    private StardewGiantCrops() {
    }

    public record Definition(Block block, int width, int height, int depth) {
    }

    public record Context(ServerLevel level, BlockPos anchor, Definition definition) {
    }

    public interface Handler {
        List<BlockPos> plan(Context context, List<StardewCropState> crops);
    }
}

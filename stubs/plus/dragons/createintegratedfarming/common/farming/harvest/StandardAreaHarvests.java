// Stand-in for Create Integrated Farming's standard area harvest: a mature crop gives its drops and is replanted.
package plus.dragons.createintegratedfarming.common.farming.harvest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import plus.dragons.createintegratedfarming.api.harvester.AreaHarvestContext;

public final class StandardAreaHarvests {
    private StandardAreaHarvests() {
    }

    public static boolean harvest(AreaHarvestContext context, BlockPos pos, BlockState state) {
        if (!(context.level() instanceof ServerLevel level) || !state.hasProperty(BlockStateProperties.AGE_3)
                || state.getValue(BlockStateProperties.AGE_3) < 3) {
            return false;
        }
        Block.getDrops(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY).forEach(context::collect);
        return level.setBlock(pos, state.setValue(BlockStateProperties.AGE_3, 0), Block.UPDATE_ALL);
    }
}

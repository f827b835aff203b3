// Stand-in for stardewcraft's seed maker block: right-click takes the made seeds, or puts the held produce in.
package com.stardew.craft.block.utility;

import com.stardew.craft.blockentity.SeedMakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class SeedMakerBlock extends Block implements EntityBlock {
    public SeedMakerBlock() {
        super(Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SeedMakerBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof SeedMakerBlockEntity machine)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        ItemStack made = machine.takeOutput();
        if (!made.isEmpty()) {
            player.getInventory().placeItemBackInInventory(made);
            return ItemInteractionResult.CONSUME;
        }
        return machine.insert(stack, player, false) ? ItemInteractionResult.CONSUME : ItemInteractionResult.FAIL;
    }
}

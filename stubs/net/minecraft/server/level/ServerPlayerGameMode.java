// Stand-in for Minecraft's ServerPlayerGameMode: a player's right-click on a block, as the game runs it.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.result().consumesAction()) {
                return result.result();
            }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) {
                    return used;
                }
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}

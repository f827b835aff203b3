// Stand-in for Minecraft's ServerPlayerGameMode: a player's right-click on a block and breaking a block.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** BreakEvent, removal, then (not in creative) BlockDropsEvent and the drops, if doTileDrops allows. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        if (!player.isCreative()) {
            List<ItemEntity> drops = new ArrayList<>();
            Block.getDrops(state, level, pos, blockEntity, player, player.getMainHandItem()).forEach(stack -> drops.add(
                    new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack)));
            BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, pos, state, blockEntity, drops, player, player.getMainHandItem()));
            if (!event.isCanceled() && level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
                event.getDrops().forEach(level::addFreshEntity);
            }
        }
        return true;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Only cancellation is read; the event's useBlock and useItem settings, which NeoForge's
        // game mode honours, are ignored here.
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
        // In creative the game restores the stack's count after useOn; this stub does not.
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}

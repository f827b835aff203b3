// Stand-in for stardewcraft's ForageBlock: a wild plant a player picks by hand for its item and foraging
// experience.
package com.stardew.craft.block.nature;

import com.stardew.craft.player.PlayerStardewDataAPI;
import com.stardew.craft.player.SkillType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ForageBlock extends Block {
    private static final int EXPERIENCE = 7;

    private final ResourceLocation item;
    // Bit n: grows in season n (0 spring .. 3 winter) when under the sky; 0: any season.
    private final int allowedSeasonMask;

    public ForageBlock(ResourceLocation item, int allowedSeasonMask) {
        super(Properties.of());
        this.item = item;
        this.allowedSeasonMask = allowedSeasonMask;
    }

    public ResourceLocation item() {
        return item;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return pickForage(level, pos, player).consumesAction()
                ? ItemInteractionResult.sidedSuccess(level.isClientSide()) : ItemInteractionResult.FAIL;
    }

    public InteractionResult pickForage(Level level, BlockPos pos, Player player) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer picker)) {
            return InteractionResult.FAIL;
        }
        harvestForage(server, pos, picker);
        return InteractionResult.CONSUME;
    }

    public void harvestForage(ServerLevel level, BlockPos pos, ServerPlayer player) {
        level.removeBlock(pos, false);
        popResource(level, pos, new ItemStack(BuiltInRegistries.ITEM.get(item)));
        PlayerStardewDataAPI.addExperience(player, SkillType.FORAGING, EXPERIENCE);
    }
}

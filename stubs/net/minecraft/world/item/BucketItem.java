// Stand-in for NeoForge's BucketItem: takes a fluid from a BucketPickup block or pours its fluid into a
// LiquidBlockContainer that accepts it, whatever the fluid.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getContent() {
        return content;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        if (content == Fluids.EMPTY) {
            if (state.getBlock() instanceof BucketPickup pickup) {
                ItemStack filled = pickup.pickupBlock(player, level, pos, state);
                if (!filled.isEmpty()) {
                    replace(context, filled);
                    return InteractionResult.sidedSuccess(level.isClientSide());
                }
            }
            return InteractionResult.FAIL;
        }
        // Only a LiquidBlockContainer takes fluid; Minecraft's BucketItem acts in use, by ray
        // trace, and can also pour into open space.
        if (state.getBlock() instanceof LiquidBlockContainer container
                && container.canPlaceLiquid(player, level, pos, state, content)) {
            container.placeLiquid(level, pos, state, content.defaultFluidState());
            replace(context, new ItemStack(Items.BUCKET));
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        return InteractionResult.FAIL;
    }

    private static void replace(UseOnContext context, ItemStack result) {
        // Creative players keep the held item unchanged; Minecraft also adds a filled bucket they
        // lack.
        if (context.getPlayer() != null && !context.getPlayer().isCreative()) {
            context.getPlayer().setItemInHand(context.getHand(), result);
        }
    }
}

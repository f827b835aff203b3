// Stand-in for stardewcraft's TimedProductionBlockEntity: a machine turning an input into output (no clock: ready at once).
package com.stardew.craft.blockentity;

import com.stardew.craft.api.v1.machine.StardewProductionPlan;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TimedProductionBlockEntity extends BlockEntity {
    private final int minutes;
    private ItemStack output = ItemStack.EMPTY;

    protected TimedProductionBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int minutes) {
        super(type, pos, state);
        this.minutes = minutes;
    }

    /** What the machine makes from the input; empty when it takes no such input. */
    protected abstract ItemStack outputFor(ItemStack input);

    /** Plans making output from input; empty while the machine holds output or when nothing would be made. */
    public Optional<StardewProductionPlan> prepareProduction(ItemStack input, ItemStack output, int minutes, Player player, boolean automation) {
        return input.isEmpty() || output.isEmpty() || !this.output.isEmpty()
                ? Optional.empty() : Optional.of(new StardewProductionPlan(output, minutes));
    }

    /** Puts one of the input in when production is planned for it. */
    public boolean insert(ItemStack input, Player player, boolean automation) {
        Optional<StardewProductionPlan> plan = prepareProduction(input, outputFor(input), minutes, player, automation);
        plan.ifPresent(made -> {
            input.shrink(1);
            output = made.output();
            setChanged();
        });
        return plan.isPresent();
    }

    public ItemStack takeOutput() {
        ItemStack taken = output;
        output = ItemStack.EMPTY;
        return taken;
    }
}

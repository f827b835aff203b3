/*
 * Presents an irrigation tank block entity to NeoForge's fluid capability as one tank that holds
 * only water, turning fill and drain requests into calls on the tank's own water methods. The
 * handler keeps no state besides the tank reference. The action flag becomes a boolean that tells
 * the tank whether to commit the change or only simulate it.
 */
package com.mileria.mileria.common.neoforge;

import com.mileria.mileria.common.block.entity.IrrigationTankBlockEntity;

import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;

public class IrrigationTankFluidHandler implements IFluidHandler {

    private final IrrigationTankBlockEntity tank;

    public IrrigationTankFluidHandler(IrrigationTankBlockEntity tank) {
        this.tank = tank;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public @NotNull FluidStack getFluidInTank(int tank) {
        // The tank index is ignored because there is only one tank. A content of zero or less
        // gives the shared empty stack rather than a zero-amount stack, and any positive content
        // is reported as water.
        return this.tank.getContent() <= 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, this.tank.getContent());
    }

    @Override
    public int getTankCapacity(int tank) {
        return this.tank.getCapacity();
    }

    @Override
    public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
        // Only the fluid type is compared, so a water stack of any amount passes.
        return stack.getFluid() == Fluids.WATER;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // Empty or non-water stacks stop here, so the tank only ever receives water amounts.
        if (resource.isEmpty() || !this.isFluidValid(0, resource)) {
            return 0;
        }
        // execute() is false for SIMULATE, so a simulated fill asks the tank without changing it,
        // and its answer is returned as the amount accepted.
        return this.tank.pushWater(resource.getAmount(), action.execute());
    }

    @Override
    public @NotNull FluidStack drain(FluidStack resource, FluidAction action) {
        // A drain that names any fluid other than water gets nothing; a water request becomes a
        // drain by amount.
        if (resource.isEmpty() || !this.isFluidValid(0, resource)) {
            return FluidStack.EMPTY;
        }
        return this.drain(resource.getAmount(), action);
    }

    @Override
    public @NotNull FluidStack drain(int maxDrain, FluidAction action) {
        int drained = this.tank.drainWater(maxDrain, action.execute());
        // If the tank reports 0, the result is EMPTY; for example, drainWater giving 250 gives a
        // 250 water stack.
        return drained <= 0 ? FluidStack.EMPTY : new FluidStack(Fluids.WATER, drained);
    }
}

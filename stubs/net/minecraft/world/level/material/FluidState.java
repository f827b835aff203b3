// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

public record FluidState(Fluid getType, boolean falling) {
    public boolean isEmpty() {
        return getType == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && (!(getType instanceof FlowingFluid flowing) || flowing.getSource() == getType);
    }

    public boolean is(Fluid fluid) {
        return getType == fluid;
    }
}

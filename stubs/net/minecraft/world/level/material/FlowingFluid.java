// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;

    private FlowingFluid(boolean source) {
        this.source = source;
    }

    /** Makes the source and flowing forms of one fluid, as a mod's fluid registration does. */
    public static FlowingFluid[] createPair() {
        FlowingFluid still = new FlowingFluid(true);
        FlowingFluid flowing = new FlowingFluid(false);
        still.other = flowing;
        flowing.other = still;
        return new FlowingFluid[]{still, flowing};
    }

    public Fluid getSource() {
        return source ? this : other;
    }

    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), falling);
    }

    @Override
    public FluidState defaultFluidState() {
        return new FluidState(this, false);
    }
}

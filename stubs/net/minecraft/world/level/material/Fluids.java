// Stand-in for Minecraft's fluids: empty, water and lava with their flowing forms.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    private static final FlowingFluid[] WATERS = FlowingFluid.createPair();
    private static final FlowingFluid[] LAVAS = FlowingFluid.createPair();
    /**
     * Source forms register before flowing ones, the reverse of Minecraft, so registry ids differ.
     */
    public static final FlowingFluid WATER = register("water", WATERS[0]);
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", WATERS[1]);
    public static final FlowingFluid LAVA = register("lava", LAVAS[0]);
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", LAVAS[1]);

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}

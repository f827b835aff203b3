// Stand-in for Minecraft's Fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this, false);
    }

    /** The bucket registered for this fluid. */
    public Item getBucket() {
        // Found by a registry search here; each Minecraft fluid returns its own bucket.
        return BuiltInRegistries.ITEM.stream().filter(item -> item instanceof BucketItem bucket && bucket.getContent() == this)
                .findFirst().orElse(Items.AIR);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}

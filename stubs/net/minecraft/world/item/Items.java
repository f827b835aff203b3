// Stand-in for Minecraft's items: the few the mod and the host use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    /**
     * No crafting remainder is set, unlike Minecraft, whose filled buckets leave an empty bucket.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}

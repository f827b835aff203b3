// Stand-in for stardewcraft's SeedMakerOutputResolver: the seed a seed maker makes from an item.
package com.stardew.craft.item.artisan;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.crop.WildSeedCropBlock;
import com.stardew.craft.block.nature.ForageBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class SeedMakerOutputResolver {
    private SeedMakerOutputResolver() {
    }

    /** A crop's produce gives its seed, a forage item the wild seeds that grow into it; anything else gives air. */
    public static Item resolve(Item input) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(input);
        for (Block block : BuiltInRegistries.BLOCK) {
            boolean source = block instanceof WildSeedCropBlock wild
                    ? wild.forms().stream().anyMatch(form -> BuiltInRegistries.BLOCK.get(form) instanceof ForageBlock forage && forage.item().equals(id))
                    : block instanceof StardewCropBlock crop && crop.data().produce().equals(id);
            if (source) {
                return BuiltInRegistries.ITEM.get(((StardewCropBlock) block).data().seed());
            }
        }
        return Items.AIR;
    }
}

/*
 * Checks how JEI's recipe-transfer keys expand for seeds of this mod. After launch two plants are
 * registered, and the helper builds each key from the item's registry id and the species read from
 * the stack, so a stack with no species gives a key ending in null. A bare seed expands to one key
 * per registered species, while a seed that already has a species yields only its own key.
 */
package com.mileria.mileria.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.AgriApi;
import com.mileria.mileria.api.plant.AgriPlant;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.registry.ModItems;

import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.common.transfer.RecipeTransferUtil;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

class RecipeTransferSeedsTest {
    @Test
    void slotTakingTheGenericSeedTakesEveryPlantSeed() throws Exception {
        Host.launch(MileRia.class);
        Registry<AgriPlant> plants = AgriApi.getPlantRegistry().orElseThrow();
        // Registering after launch is what gives the bare seed exactly these two species to expand
        // to; only the ids matter, so the builder keeps its defaults.
        AgriPlant wheat = Registry.register(plants, ResourceLocation.parse("mileria:wheat"), new AgriPlant.Builder().build());
        Registry.register(plants, ResourceLocation.parse("mileria:carrot"), new AgriPlant.Builder().build());
        // JEI's recipe UID: the item and the subtype the mod reports for it, the species.
        IStackHelper helper = (stack, context) -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + "/" + AgriSeedItem.getSpecies(stack);

        // The bare seed keeps its own null-species key and adds one per plant, while vanilla wheat
        // stays a single key.
        assertEquals(Set.of("mileria:seed/null", "minecraft:wheat/null", "mileria:seed/mileria:wheat", "mileria:seed/mileria:carrot"),
                RecipeTransferUtil.calculateUids(() -> Stream.of(new ItemStack(ModItems.SEED.get()), new ItemStack(Items.WHEAT)), helper));
        // A seed that already names a species gains nothing more.
        assertEquals(Set.of("mileria:seed/mileria:wheat"),
                RecipeTransferUtil.calculateUids(() -> Stream.of(AgriSeedItem.toStack(wheat)), helper));
    }
}

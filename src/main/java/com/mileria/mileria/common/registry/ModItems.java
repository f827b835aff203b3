/*
 * Declares all the mod's items in one deferred register under the mod id. These are the generic
 * seed, the single-stack tools, block items for the tank and the analyzer, and one crop sticks
 * item per CropStickVariant. Block items read ModBlocks holders inside their suppliers, so blocks
 * must be registered before these items are built.
 */
package com.mileria.mileria.common.registry;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.item.AgriSeedItem;
import com.mileria.mileria.common.item.ClipperItem;
import com.mileria.mileria.common.item.CropSticksItem;
import com.mileria.mileria.common.item.MagnifyingGlassItem;
import com.mileria.mileria.common.item.RakeItem;
import com.mileria.mileria.common.item.SeedBagItem;
import com.mileria.mileria.common.item.TrowelItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MileRia.MOD_ID);

    /**
     * One seed item serves every plant; AgriSeedItem keeps the species in each stack's data.
     */
    public static final DeferredHolder<Item, AgriSeedItem> SEED = ITEMS.register("seed", () -> new AgriSeedItem(new Item.Properties()));
    public static final DeferredHolder<Item, MagnifyingGlassItem> MAGNIFYING_GLASS = ITEMS.register("magnifying_glass",
            () -> new MagnifyingGlassItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, SeedBagItem> SEED_BAG = ITEMS.register("seed_bag", () -> new SeedBagItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, BlockItem> IRRIGATION_TANK = ITEMS.register("irrigation_tank",
            () -> new BlockItem(ModBlocks.IRRIGATION_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> SEED_ANALYZER = ITEMS.register("seed_analyzer",
            () -> new BlockItem(ModBlocks.SEED_ANALYZER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, ClipperItem> CLIPPER = ITEMS.register("clipper", () -> new ClipperItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, RakeItem> RAKE = ITEMS.register("rake", () -> new RakeItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, TrowelItem> TROWEL = ITEMS.register("trowel", () -> new TrowelItem(new Item.Properties().stacksTo(1)));
    /**
     * The EnumMap keeps its entries in variant declaration order and is filled by the static block
     * below.
     */
    public static final Map<CropStickVariant, DeferredHolder<Item, CropSticksItem>> CROP_STICKS = new EnumMap<>(CropStickVariant.class);

    static {
        for (CropStickVariant variant : CropStickVariant.values()) {
            // Item ids come from each variant's serialized name, which gives ids such as
            // mileria:iron_crop_sticks, as the start test expects. Each lambda captures its own
            // loop variable.
            CROP_STICKS.put(variant, ITEMS.register(variant.getSerializedName() + "_crop_sticks",
                    () -> new CropSticksItem(variant, new Item.Properties())));
        }
    }

    private ModItems() {
    }
}

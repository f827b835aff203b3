// Stand-in for stardewcraft's mod class: registers its soils, crops (seeds and produce), forage, giant crop,
// seed maker and scythe, adds its farm dimension to the server, and guards farm areas.
package com.stardew.craft;

import com.stardew.craft.api.v1.agriculture.StardewCropData;
import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.crop.WildSeedCropBlock;
import com.stardew.craft.block.nature.ForageBlock;
import com.stardew.craft.block.terrain.TerrainSoils;
import com.stardew.craft.block.utility.GardenPotBlock;
import com.stardew.craft.block.utility.SeedMakerBlock;
import com.stardew.craft.blockentity.SeedMakerBlockEntity;
import com.stardew.craft.core.ModDimensions;
import com.stardew.craft.event.FarmAreaProtectionEvents;
import com.stardew.craft.item.crop.CactusSeedItem;
import com.stardew.craft.item.crop.SeedItem;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(StardewCraft.MOD_ID)
public final class StardewCraft {
    public static final String MOD_ID = "stardewcraft";
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredHolder<Block, SeedMakerBlock> SEED_MAKER = BLOCKS.register("seed_maker", SeedMakerBlock::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeedMakerBlockEntity>> SEED_MAKER_ENTITY = BLOCK_ENTITIES.register(
            "seed_maker", () -> BlockEntityType.Builder.<SeedMakerBlockEntity>of(SeedMakerBlockEntity::new, SEED_MAKER.get()).build(null));

    static {
        BLOCKS.register("tilled_soil", () -> new TerrainSoils.Soil(false, false));
        BLOCKS.register("sandy_soil", () -> new TerrainSoils.Soil(true, false));
        BLOCKS.register("infertile_soil", () -> new TerrainSoils.Soil(false, true));
        BLOCKS.register("garden_pot", GardenPotBlock::new);
        BLOCKS.register("giant_cauliflower", () -> new Block(BlockBehaviour.Properties.of()));
        ITEMS.register("scythe", () -> new Item(new Item.Properties().stacksTo(1)));
        crop("parsnip", "parsnip_seeds", "parsnip", false, "spring", 8, -1, StardewCropBlock::new, SeedItem::new, 1, 1, 1, 1);
        crop("cauliflower", "cauliflower_seeds", "cauliflower", false, "spring", 23, -1,
                data -> new StardewCropBlock(data, id("giant_cauliflower")), SeedItem::new, 1, 2, 4, 4, 1);
        crop("blueberry", "blueberry_seeds", "blueberry", false, "summer", 10, 4, StardewCropBlock::new, SeedItem::new, 1, 3, 3, 4, 2);
        crop("corn", "corn_seeds", "corn", false, "summer,fall", 10, 4, StardewCropBlock.Tall::new, SeedItem::new, 2, 3, 3, 3, 3);
        crop("wheat", "wheat_seeds", "wheat", true, "summer,fall", 6, -1, StardewCropBlock::new, SeedItem::new, 1, 1, 1, 1);
        crop("cactus", "cactus_seeds", "cactus_fruit", false, "spring,summer,fall,winter", 14, 3, StardewCropBlock::new,
                CactusSeedItem::new, 2, 2, 2, 3, 3);
        List<String> forage = List.of("wild_horseradish", "daffodil", "leek", "dandelion");
        forage.forEach(item -> {
            BLOCKS.register("forage_" + item, () -> new ForageBlock(id(item), 1));
            ITEMS.register(item, () -> new Item(new Item.Properties()));
        });
        crop("spring_wild_seed_crop", "spring_seeds", "spring_seeds", false, "spring", 0, -1,
                data -> new WildSeedCropBlock(data, forage.stream().map(item -> id("forage_" + item)).toList()), SeedItem::new, 1, 2, 2, 2);
    }

    public StardewCraft(IEventBus modBus, ModContainer container, Dist dist) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> event.getServer().createLevel(ModDimensions.STARDEW_VALLEY));
        NeoForge.EVENT_BUS.addListener(FarmAreaProtectionEvents::onBreak);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    // A crop block, its seed item and (unless the crop grows into forage) its produce item.
    private static void crop(String name, String seed, String produce, boolean scythe, String seasons, int experience, int regrowDays,
                             Function<StardewCropData, ? extends StardewCropBlock> block, Function<ResourceLocation, ? extends Item> seedItem,
                             Integer... phaseDays) {
        StardewCropData data = new StardewCropData(List.of(seasons.split(",")), List.of(phaseDays), regrowDays, experience,
                id(scythe ? "scythe" : "grab"), id(produce), id(seed));
        BLOCKS.register(name, () -> block.apply(data));
        ITEMS.register(seed, () -> seedItem.apply(id(name)));
        if (!produce.equals(seed)) {
            ITEMS.register(produce, () -> new Item(new Item.Properties()));
        }
    }
}

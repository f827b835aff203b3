// Stand-in for the NeoForge loader: constructs the @Mod classes, posts registry and setup events, starts a server.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final Map<Class<?>, String> OTHER_MODS = new LinkedHashMap<>();

    private Host() {
    }

    /** Adds another mod (its @Mod class, constructed like the mod) with its version for the next launch. */
    public static void addMod(Class<?> modClass, String version) {
        OTHER_MODS.put(modClass, version);
    }

    /** Loads the mod class as a client with an integrated server, runs setup, and starts the server. */
    public static MinecraftServer launch(Class<?> modClass) throws ReflectiveOperationException {
        Fluids.EMPTY.getClass();
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        // Every mod is in the mod list before any is constructed, as the loader does.
        Map<Class<?>, ModContainer> mods = new LinkedHashMap<>();
        OTHER_MODS.forEach((other, version) -> mods.put(other, new ModContainer(other.getAnnotation(Mod.class).value(), version,
                BusBuilder.builder().build())));
        OTHER_MODS.clear();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), "1.0.0", modBus);
        mods.put(modClass, container);
        mods.values().forEach(ModList.get()::add);
        for (Map.Entry<Class<?>, ModContainer> mod : mods.entrySet()) {
            // Only an (IEventBus, ModContainer, Dist) constructor is looked up, with Dist always
            // CLIENT; FML also accepts mod constructors that take fewer of these arguments.
            mod.getKey().getConstructor(IEventBus.class, ModContainer.class, Dist.class)
                    .newInstance(mod.getValue().getEventBus(), mod.getValue(), Dist.CLIENT);
            System.out.println("[host] constructed " + mod.getValue().getModId());
        }
        List<IEventBus> buses = mods.values().stream().map(ModContainer::getEventBus).toList();
        // RegisterEvent goes out for these four registries only; NeoForge posts one for every
        // registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE)) {
            buses.forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        printRegistered(BuiltInRegistries.BLOCK, container.getModId());
        printRegistered(BuiltInRegistries.ITEM, container.getModId());
        printRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, container.getModId());
        buses.forEach(bus -> bus.post(new RegisterCapabilitiesEvent()));
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        // Each bus runs its enqueued work right after it gets the event; FML first dispatches the
        // event to every mod, then runs all the enqueued work.
        buses.forEach(bus -> bus.post(new FMLCommonSetupEvent()).runWork());
        buses.forEach(bus -> bus.post(new FMLClientSetupEvent()).runWork());
        ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
        buses.forEach(bus -> bus.post(models));
        Minecraft.getInstance().getModelManager().bake(models.getModels());
        System.out.println("[host] setup done");
        MinecraftServer server = new MinecraftServer();
        server.start();
        System.out.println("[host] server started");
        return server;
    }

    private static <T> void printRegistered(Registry<T> registry, String modId) {
        registry.stream().map(registry::getKey).filter(id -> id.getNamespace().equals(modId))
                .forEach(id -> System.out.println("[host] registered " + registry.key().location().getPath() + " " + id));
    }
}

// The stand-in host: loads a mod as the NeoForge loader does (constructs its @Mod class with the mod bus,
// posts the registry and setup events) and starts a stand-in server.
package standin;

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
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private Host() {
    }

    /** Loads the mod class as a client with an integrated server, runs setup, and starts the server. */
    public static MinecraftServer launch(Class<?> modClass) throws ReflectiveOperationException {
        Fluids.EMPTY.getClass();
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), "1.0.0", modBus);
        ModList.get().add(container);
        modClass.getConstructor(IEventBus.class, ModContainer.class, Dist.class).newInstance(modBus, container, Dist.CLIENT);
        System.out.println("[host] constructed " + container.getModId());
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.FLUID));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        printRegistered(BuiltInRegistries.BLOCK, container.getModId());
        printRegistered(BuiltInRegistries.ITEM, container.getModId());
        printRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, container.getModId());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runWork();
        modBus.post(new FMLClientSetupEvent()).runWork();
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

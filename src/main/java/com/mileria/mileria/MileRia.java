/*
 * Entry point of the mod. Its constructor wires everything at startup: the two configs, the block,
 * item and block entity registers, and the capability and payload listeners go on the mod bus, and
 * the login handler goes on the game bus. The scroll handler, overlay, extra models and plant
 * client are added only on the client. When a player logs in on the server, the player is sent a
 * payload built from the config, and the client handles it with a callback that can drop the
 * connection. Seed bag sorting travels the other way, as a delta from client to server.
 */
package com.mileria.mileria;

import com.mileria.mileria.api.config.CompatConfig;
import com.mileria.mileria.api.config.CoreConfig;
import com.mileria.mileria.client.SeedBagScrollHandler;
import com.mileria.mileria.client.gui.MagnifyingGlassOverlay;
import com.mileria.mileria.common.block.CropStickVariant;
import com.mileria.mileria.common.network.CropFluidsPayload;
import com.mileria.mileria.common.network.SeedBagSorterPayload;
import com.mileria.mileria.common.neoforge.IrrigationTankFluidHandler;
import com.mileria.mileria.common.registry.ModBlockEntities;
import com.mileria.mileria.common.registry.ModBlocks;
import com.mileria.mileria.common.registry.ModItems;
import com.mileria.mileria.compat.starfield.StarfieldCompat;
import com.mileria.mileria.compat.starfield.StarfieldPlantClient;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation and the model ids share MOD_ID, so the mod id and the model namespace cannot
 * drift apart.
 */
@Mod(MileRia.MOD_ID)
public class MileRia {
    public static final String MOD_ID = "mileria";
    public static final Logger LOGGER = LoggerFactory.getLogger("MileRia");

    public MileRia(IEventBus modBus, ModContainer container, Dist dist) {
        // The startup config is read at once: crop sticks build their state definition from it.
        modBus.addListener(CoreConfig::onLoad);
        // onLoad is added before the spec is registered, so it is already listening if loading
        // fires during registration.
        container.registerConfig(ModConfig.Type.STARTUP, CoreConfig.SPEC);
        modBus.addListener(CompatConfig::onLoad);
        // Until this COMMON config loads, CompatConfig keeps its static default.
        container.registerConfig(ModConfig.Type.COMMON, CompatConfig.SPEC);
        // Attaching the deferred registers to the mod bus makes their entries get created when the
        // game's registration events fire.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        // registerCapabilities calls IRRIGATION_TANK.get(), which only works once the block entity
        // register above has been filled; the capability event fires after that.
        modBus.addListener(MileRia::registerCapabilities);
        modBus.addListener(MileRia::registerPayloads);
        StarfieldCompat.register(modBus);
        // The login listener is added on both sides, but onLogin acts only for a ServerPlayer.
        NeoForge.EVENT_BUS.addListener(MileRia::onLogin);
        // These listeners reference client-side classes, so they are added only when running on
        // the physical client.
        if (dist.isClient()) {
            NeoForge.EVENT_BUS.addListener(SeedBagScrollHandler::onScroll);
            NeoForge.EVENT_BUS.addListener(MagnifyingGlassOverlay::render);
            modBus.addListener(MileRia::registerModels);
            StarfieldPlantClient.register();
        }
        LOGGER.info("MileRia registered");
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every side of each tank gets its own new handler that
        // wraps that tank.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.IRRIGATION_TANK.get(),
                (tank, side) -> new IrrigationTankFluidHandler(tank));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both payloads share protocol version "1": the client handler gets the fluid names and
        // the connection's disconnect as a callback, and the server handler gets the sending
        // player and the scroll delta.
        event.registrar("1")
                .playToClient(CropFluidsPayload.TYPE, CropFluidsPayload.CODEC,
                        (payload, context) -> CropFluidsPayload.handleOnClient(payload.names(), context.connection()::disconnect))
                .playToServer(SeedBagSorterPayload.TYPE, SeedBagSorterPayload.CODEC,
                        (payload, context) -> SeedBagSorterPayload.handle(context.player(), payload.delta()));
    }

    // The sticks model drawn at native crops is no block state's model, so it is loaded on its own.
    private static void registerModels(ModelEvent.RegisterAdditional event) {
        // Each variant adds the standalone model mileria:block/<serialized name>_crop_sticks, so a
        // new enum constant needs a model at that path.
        for (CropStickVariant variant : CropStickVariant.values()) {
            event.register(ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "block/" + variant.getSerializedName() + "_crop_sticks")));
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The send is guarded by an instanceof check, so only a ServerPlayer is sent the fluid
        // list, freshly built from the config at each login.
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, CropFluidsPayload.fromConfig());
        }
    }
}

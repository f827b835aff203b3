// Stand-in for Jade: loads the @WailaPlugin classes of the class path's directories and shows the aimed block's tooltip.
package snownee.jade;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@Mod("jade")
public final class Jade {
    private static final List<Registered<IServerDataProvider<BlockAccessor>>> DATA = new ArrayList<>();
    private static final List<Registered<IBlockComponentProvider>> COMPONENTS = new ArrayList<>();
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private record Registered<T>(T provider, Class<? extends Block> block) {
    }

    private record Accessor(Level getLevel, Player getPlayer, BlockPos getPosition, BlockState getBlockState, CompoundTag getServerData)
            implements BlockAccessor {
    }

    public Jade(IEventBus modBus, ModContainer container, Dist dist) {
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(Jade::loadPlugins));
        NeoForge.EVENT_BUS.addListener(Jade::render);
    }

    private static void loadPlugins() {
        try {
            // Finds plugins by reading every .class file under the class path's directories with
            // ASM; Jade on NeoForge takes the @WailaPlugin classes from the loader's annotation
            // scan data instead.
            for (String name : annotated(Type.getDescriptor(WailaPlugin.class))) {
                IWailaPlugin plugin = (IWailaPlugin) Class.forName(name).getConstructor().newInstance();
                plugin.register((IWailaCommonRegistration) (provider, block) -> DATA.add(new Registered<>(provider, block)));
                plugin.registerClient((IWailaClientRegistration) (provider, block) -> COMPONENTS.add(new Registered<>(provider, block)));
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> annotated(String descriptor) throws IOException, URISyntaxException {
        List<String> found = new ArrayList<>();
        for (URL root : Collections.list(Jade.class.getClassLoader().getResources(""))) {
            try (Stream<Path> files = Files.walk(Path.of(root.toURI()))) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    ClassReader reader = new ClassReader(Files.readAllBytes(file));
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                            if (annotation.equals(descriptor)) {
                                found.add(Type.getObjectType(reader.getClassName()).getClassName());
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
        return found;
    }

    private static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !(minecraft.hitResult instanceof BlockHitResult hit)) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        Accessor client = new Accessor(minecraft.level, minecraft.player, pos, minecraft.level.getBlockState(pos), new CompoundTag());
        List<IServerDataProvider<BlockAccessor>> requested = DATA.stream().filter(entry -> entry.block().isInstance(client.getBlock()))
                .map(Registered::provider).filter(provider -> provider.shouldRequestData(client)).toList();
        // Gets server data by calling the providers on the integrated server's copy of the player
        // during each frame; Jade sends a request packet and fills the tooltip from the server's
        // reply.
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().stream()
                .filter(candidate -> candidate.getUUID().equals(minecraft.player.getUUID())).findFirst().orElseThrow();
        Accessor server = new Accessor(player.serverLevel(), player, pos, player.serverLevel().getBlockState(pos), new CompoundTag());
        requested.stream().filter(provider -> provider.shouldRequestData(server))
                .forEach(provider -> provider.appendServerData(server.getServerData(), server));
        Accessor shown = new Accessor(client.getLevel(), client.getPlayer(), pos, client.getBlockState(), server.getServerData().copy());
        List<Component> lines = new ArrayList<>();
        COMPONENTS.stream().filter(entry -> entry.block().isInstance(client.getBlock()))
                .forEach(entry -> entry.provider().appendTooltip(lines::add, shown, CONFIG));
        // Draws bare text lines starting at the screen's horizontal middle; Jade draws its tooltip
        // in a styled panel placed by its config.
        int y = 4;
        for (Component line : lines) {
            event.getGuiGraphics().drawString(minecraft.font, line, event.getGuiGraphics().guiWidth() / 2, y, 0xFFFFFF);
            y += minecraft.font.lineHeight;
        }
    }
}

// Stand-in for Minecraft's Level: block states and block entities by position, and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace("overworld"));

    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        // Every position counts as loaded here, unlike Minecraft, which checks loaded chunks.
        return true;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Flags are ignored and neighbours get no update; Minecraft also rejects positions outside the
     * build height.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (!clientSide) {
            old.onRemove(this, pos, state, false);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            blockEntities.remove(pos).setRemoved();
            existing = null;
        }
        if (!clientSide) {
            state.onPlace(this, pos, old, false);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockState(pos).equals(state)) {
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        // Ignores moved and always writes air; Minecraft leaves any fluid there.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        // Minecraft also shows break particles and sound; here the block simply turns to air.
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Plays a sound at the position to the players near it except the given one; nothing is heard in the stand-in. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return capability.query(this, pos, state, getBlockEntity(pos), context);
    }

    public final boolean isClientSide;

    public boolean isOutsideBuildHeight(BlockPos pos) {
        // Fixed at -64 to 319 here; Minecraft reads the limits from the dimension.
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block above blocks the sky here, glass too; Minecraft tests full sky light.
        for (BlockPos above = pos.above(); above.getY() < 320; above = above.above()) {
            if (!getBlockState(above).isAir()) {
                return false;
            }
        }
        return true;
    }

    /** The game time: the integrated server's tick count, which the client follows. */
    public long getGameTime() {
        // Minecraft reads game time from saved level data, not the server's tick count.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0 : server.getTickCount();
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = (Registry<T>) Stream.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.FLUID)
                .filter(candidate -> candidate.key().equals(key)).findFirst().orElseThrow();
        return id -> registry.getOptional(id.location()).map(registry::holder);
    }

    /** Tells the neighbours of pos that it changed: a neighbour that can no longer stand where it is breaks. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Minecraft calls neighborChanged on each neighbour and leaves the outcome to that block.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState state = getBlockState(neighbor);
            if (!state.isAir() && !state.canSurvive(this, neighbor)) {
                destroyBlock(neighbor, true);
            }
        }
    }
}

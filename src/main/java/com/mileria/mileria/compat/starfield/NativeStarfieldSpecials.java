/*
 * Tracks gene data for two special native cases: wild-seed crops that turn into forage blocks, and
 * cactus seeds with their own planting-location check. An entry keyed by position follows the
 * plant through its change into a forage block, its removal, and a harvest that can be rolled
 * back. An inspection tag can also be built for a tracked forage block. Reflection reaches the
 * wild crop's private forage picker, the cactus planting check and the forage block's season mask.
 * `FORMS` caches, for each wild-seed type, the set of forage blocks it can become, so `validForm`
 * enumerates them only once per type.
 */
package com.mileria.mileria.compat.starfield;

import com.stardew.craft.block.crop.StardewCropBlock;
import com.stardew.craft.block.crop.WildSeedCropBlock;
import com.stardew.craft.block.nature.ForageBlock;
import com.stardew.craft.item.crop.CactusSeedItem;
import com.stardew.craft.player.PlayerDataManager;
import com.stardew.craft.player.PlayerStardewData;
import com.stardew.craft.time.StardewTimeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;

final class NativeStarfieldSpecials {
    private static final Method PICK;
    private static final Method CACTUS;
    private static final Field FORAGE_SEASONS;
    /**
     * A plain `HashMap` filled lazily by `computeIfAbsent` in `validForm`, keyed by wild-seed crop
     * id.
     */
    private static final Map<ResourceLocation, Set<ResourceLocation>> FORMS = new HashMap<>();

    static {
        try {
            PICK = WildSeedCropBlock.class.getDeclaredMethod("pickRandomForage", RandomSource.class);
            PICK.setAccessible(true);
            CACTUS = CactusSeedItem.class.getDeclaredMethod("isPlantingAllowed", Level.class, BlockPos.class, int.class);
            CACTUS.setAccessible(true);
            FORAGE_SEASONS = ForageBlock.class.getDeclaredField("allowedSeasonMask");
            FORAGE_SEASONS.setAccessible(true);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Verified native special accessors missing", failure);
        }
    }

    /**
     * An entry is valid only when the block is a forage block and the entry's form differs from
     * its type. The form must also equal the block's own id, the type must be a wild-seed crop,
     * and the form must be one of that crop's enumerated forage forms.
     */
    static boolean validForm(StarfieldPlantData.Entry entry, BlockState state) {
        if (!(state.getBlock() instanceof ForageBlock)
                || entry.form().equals(entry.type())
                || !entry.form().equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))
                || !(BuiltInRegistries.BLOCK.get(entry.type()) instanceof WildSeedCropBlock wild)) {
            return false;
        }
        return FORMS.computeIfAbsent(entry.type(), ignored -> {
            var forms = new HashSet<ResourceLocation>();
            // Forces each of the four random choices to collect every possible forage form.
            for (var index = 0; index < 4; index++) {
                var chosen = index;
                // `nextInt` ignores randomness and returns the index modulo the bound. With bound
                // 3, index 3 yields 0 again, and the set absorbs the duplicate.
                var random = new LegacyRandomSource(0L) {
                    @Override
                    public int nextInt(int bound) {
                        return Math.floorMod(chosen, bound);
                    }
                };
                try {
                    forms.add(BuiltInRegistries.BLOCK.getKey((Block) PICK.invoke(wild, random)));
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException("Cannot enumerate native forage forms", failure);
                }
            }
            return Set.copyOf(forms);
        }).contains(entry.form());
    }

    static Optional<StarfieldPlantData.Entry> forageEntry(ServerLevel level, BlockPos root) {
        var data = StarfieldPlantData.existing(level);
        // With no saved plant data the result is empty. Otherwise the stored entry must still
        // match the block at `root` and name a known species.
        return data == null ? Optional.empty() : data.get(GlobalPos.of(level.dimension(), root)).filter(entry ->
                validForm(entry, level.getBlockState(root))
                        && StarfieldCompat.species(entry.type()).isPresent());
    }

    static void transformed(ServerLevel level, BlockPos root, Runnable original) {
        // The entry is obtained before `original` runs, while `root` still holds the pre-change
        // block.
        var entry = NativeStarfieldLifecycle.ensure(level, root);
        original.run();
        if (entry.isEmpty()) {
            return;
        }
        var old = entry.get();
        // Every field is copied except the form, which becomes the block now at `root`. The new
        // entry is stored only if it passes `validForm`; otherwise the stored data is left as it
        // was.
        var next = new StarfieldPlantData.Entry(
                old.plantingId(), old.type(), old.genome(), old.seedTemplate(), old.sticks(),
                BuiltInRegistries.BLOCK.getKey(level.getBlockState(root).getBlock()));
        if (validForm(next, level.getBlockState(root))) {
            StarfieldPlantData.get(level).put(level, root, next);
        }
    }

    static boolean plantingAllowed(ServerLevel level, BlockPos root, BlockState state) {
        if (!(state.getBlock() instanceof StardewCropBlock crop)) {
            return false;
        }
        // `orElseThrow` raises an exception for a crop with no known species. Non-cactus seeds are
        // always allowed.
        var seed = BuiltInRegistries.ITEM.get(
                StarfieldCompat.species(BuiltInRegistries.BLOCK.getKey(crop)).orElseThrow().seed());
        if (!(seed instanceof CactusSeedItem)) {
            return true;
        }
        try {
            return (Boolean) CACTUS.invoke(
                    seed, level, root, StardewTimeManager.get().getCurrentSeason());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read native cactus location gate", failure);
        }
    }

    static void removing(BlockState state, Level level, BlockPos pos, BlockState next) {
        // Client levels are ignored. A change that keeps the same block, such as only a property
        // changing, is not treated as removal.
        if (!(level instanceof ServerLevel server) || state.is(next.getBlock())) {
            return;
        }
        var data = StarfieldPlantData.existing(server);
        if (data == null) {
            return;
        }
        data.get(GlobalPos.of(level.dimension(), pos))
                .filter(entry -> validForm(entry, state))
                .ifPresent(entry -> {
                    NativeStarfieldLifecycle.detached(server, pos, entry);
                    data.remove(server, pos);
                });
    }

    static void harvestForage(ServerLevel level, BlockPos root, Player player, Runnable original) {
        // Failures are thrown as `Aborted` before anything changes. The access check comes first,
        // then the check that the entry can be written.
        if (!(player instanceof ServerPlayer server) || !StarfieldCompat.mayUseTools(server, root)) {
            throw new StarfieldHarvestTransaction.Aborted(new IllegalStateException("Native forage access denied"));
        }
        if (!StarfieldPlantData.get(level).writable(GlobalPos.of(level.dimension(), root))) {
            throw new StarfieldHarvestTransaction.Aborted(new IllegalStateException("Unsupported forage sidecar"));
        }
        // The block and the player's saved data, as NBT, are captured before the pickup so the two
        // undo callbacks can restore them.
        var crop = NativeStarfieldTransfer.capture(level, root);
        var manager = PlayerDataManager.get();
        var data = manager == null ? null : manager.getData(player.getUUID());
        var saved = data == null ? null : data.toNBT(level.registryAccess());
        // The first callback performs the pickup and then checks it. The second restores the
        // captured block. The third puts back the saved player data.
        StarfieldHarvestTransaction.run(
                level,
                StarfieldGeneEffects.gain(level, root),
                stack -> StarfieldGenomes.writeProduce(stack, crop.entry()),
                () -> {
                    original.run();
                    // If the captured block is still at `root`, the pickup did not happen, and
                    // throwing here sends the transaction down the undo path.
                    if (level.getBlockState(root).getBlock() == crop.lower().getBlock()) {
                        throw new IllegalStateException("Forage pickup did not remove root");
                    }
                    NativeStarfieldSticks.afterHarvest(level, root, crop.entry());
                },
                () -> {
                    if (!NativeStarfieldTransfer.restore(level, root, crop)) {
                        throw new IllegalStateException("Cannot restore rejected forage pickup");
                    }
                },
                () -> {
                    if (manager != null) {
                        // A null snapshot means the player had no data before, so restoring means
                        // removing any data created since.
                        if (saved == null) {
                            manager.removePlayerData(player.getUUID());
                        } else {
                            manager.savePlayerData(player.getUUID(),
                                    PlayerStardewData.fromNBT(saved, player.getUUID(), level.registryAccess()));
                        }
                    }
                });
        // Reached only when `run` returns normally; a thrown exception skips marking the planting
        // as consumed.
        NativeStarfieldLifecycle.consumed(crop.entry().plantingId());
    }

    static Optional<CompoundTag> inspection(ServerLevel level, BlockPos root) {
        var entry = forageEntry(level, root);
        if (entry.isEmpty()) {
            return Optional.empty();
        }
        var state = level.getBlockState(root);
        var soil = level.getBlockState(root.below());
        var tag = new CompoundTag();
        // A forage block is reported as mature with no growth stages: 0 remaining, phase -1 and 0
        // phases.
        tag.putInt("schema", 1);
        tag.putString("dimension", level.dimension().location().toString());
        tag.putLong("root", root.asLong());
        tag.put("entry", entry.get().encode());
        tag.putString("state", state.toString());
        tag.putString("soil", soil.toString());
        tag.putBoolean("mature", true);
        tag.putBoolean("forage", true);
        tag.putInt("remaining", 0);
        tag.putInt("phase", -1);
        tag.putInt("phases", 0);
        // The soil counts as wet only if it has a moisture property above 0.
        tag.putBoolean("wet", soil.hasProperty(FarmBlock.MOISTURE)
                && soil.getValue(FarmBlock.MOISTURE) > 0);
        var season = StardewTimeManager.get().getCurrentSeason();
        tag.putString("season", List.of("spring", "summer", "fall", "winter").get(season));
        try {
            // A mask of 0, or a spot with no sky view, counts as in season. Otherwise bit `season`
            // decides. Example: summer is season 1, so the test bit is 1 << 1 = 2; with mask
            // 0b0101, 0b0101 & 2 = 0, and the block is out of season.
            var mask = FORAGE_SEASONS.getInt(state.getBlock());
            tag.putBoolean("inSeason",
                    mask == 0 || !level.canSeeSky(root) || (mask & 1 << season) != 0);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read native forage seasons", failure);
        }
        return Optional.of(tag);
    }
}

/*
 * Buffers the item drops and experience awards made during one harvest on the current thread,
 * scales the primary drops by a gain, and then either publishes everything or rolls it all back.
 * The run method installs a per-thread transaction and executes the original harvest. While it
 * runs, the hooks addEntity and awardExperience capture item entities and experience callbacks
 * instead of passing them on, and primary marks drops spawned inside its runnable. Afterwards
 * applyGain resizes the primary drops, each buffered drop is published, and experience is awarded.
 * Any runtime failure discards the buffered entities, runs the restore callbacks and throws
 * Aborted.
 */
package com.mileria.mileria.compat.starfield;

import com.mileria.mileria.MileRia;
import com.mileria.mileria.api.compat.NativeCropGeneRules;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class StarfieldHarvestTransaction {
  /**
   * One transaction per thread. It is set before the original harvest runs and always removed in
   * the finally block.
   */
  private static final ThreadLocal<StarfieldHarvestTransaction> CURRENT = new ThreadLocal<>();
  /**
   * The publish field holds the deferred original add call. The primary field records whether the
   * drop was added while inside primary().
   */
  private record Drop(ItemEntity entity, BooleanSupplier publish, boolean primary) {}
  public static final class Aborted extends RuntimeException { public Aborted(final Throwable cause) { super("Native harvest rejected", cause); } }
  private final ServerLevel level;
  private final ArrayList<Drop> drops = new ArrayList<>();
  private final ArrayList<BooleanSupplier> experience = new ArrayList<>();
  private final double gain;
  private final Consumer<ItemStack> decorate;
  /**
   * The primary field is the current nesting state of primary(). Once publishing is true, every
   * hook passes straight through to its original.
   */
  private boolean primary;
  private boolean publishing;
  private StarfieldHarvestTransaction(final ServerLevel level, final double gain, final Consumer<ItemStack> decorate) { this.level = level; this.gain = gain; this.decorate = decorate; }

  public static void run(final ServerLevel level, final Runnable original, final Runnable restoreCrop, final Runnable restoreExperience) {
    run(level, 0.0, original, restoreCrop, restoreExperience);
  }

  public static void run(final ServerLevel level, final double gain, final Runnable original, final Runnable restoreCrop, final Runnable restoreExperience) {
    run(level, gain, stack -> {}, original, restoreCrop, restoreExperience);
  }

  public static void run(final ServerLevel level, final double gain, final Consumer<ItemStack> decorate, final Runnable original, final Runnable restoreCrop, final Runnable restoreExperience) {
    // This check runs before the try block, so a nested call fails without clearing the outer
    // transaction from CURRENT.
    if (CURRENT.get() != null) throw new Aborted(new IllegalStateException("Reentrant harvest"));
    final StarfieldHarvestTransaction transaction = new StarfieldHarvestTransaction(level, gain, decorate);
    CURRENT.set(transaction);
    boolean experienceStarted = false;
    try {
      original.run();
      transaction.applyGain();
      // Publishing is set before the loop so that the real add calls made by the publish
      // suppliers, including addFreshEntity for overflow copies, reach the level instead of being
      // buffered again.
      transaction.publishing = true;
      for (final Drop drop : transaction.drops)
        if (!drop.publish().getAsBoolean() || drop.entity().isRemoved()) throw new IllegalStateException("Harvest item creation rejected");
      // This flag is set only after every drop has been published, so restoreExperience runs only
      // when awarding may have begun.
      experienceStarted = true;
      for (final BooleanSupplier award : transaction.experience) award.getAsBoolean();
    } catch (final RuntimeException failure) {
      transaction.publishing = true;
      // Every buffered entity is discarded, including drops that were already published and the
      // overflow copies.
      for (final Drop drop : transaction.drops) drop.entity().discard();
      restoreCrop.run();
      if (experienceStarted) restoreExperience.run();
      MileRia.LOGGER.warn("Starfield harvest rolled back: {}", failure.toString());
      throw new Aborted(failure);
    } finally {
      CURRENT.remove();
    }
  }

  public static boolean addEntity(final ServerLevel level, final Entity entity, final BooleanSupplier original) {
    final StarfieldHarvestTransaction transaction = CURRENT.get();
    // Only item entities for this transaction's level are captured. Returning true reports success
    // to the caller even though the add is deferred.
    if (transaction == null || transaction.publishing || transaction.level != level || !(entity instanceof ItemEntity item)) return original.getAsBoolean();
    transaction.drops.add(new Drop(item, original, transaction.primary));
    return true;
  }

  public static void primary(final Runnable original) {
    final StarfieldHarvestTransaction transaction = CURRENT.get();
    if (transaction == null || transaction.publishing) { original.run(); return; }
    final boolean previous = transaction.primary;
    transaction.primary = true;
    // The previous flag is restored, so nested calls keep the outer marking.
    try { original.run(); } finally { transaction.primary = previous; }
  }

  private void applyGain() {
    final ArrayList<Drop> additional = new ArrayList<>();
    for (final Drop drop : drops) {
      if (!drop.primary()) continue;
      final ItemStack stack = drop.entity().getItem();
      decorate.accept(stack);
      // Worked example: if yield returns 70 and the stack limit is 64, the original entity keeps
      // 64 and one extra entity gets the remaining 6.
      int count = NativeCropGeneRules.yield(stack.getCount(), gain);
      final int limit = stack.getMaxStackSize();
      drop.entity().setItem(stack.copyWithCount(Math.min(count, limit)));
      count -= Math.min(count, limit);
      while (count > 0) {
        final Vec3 motion = drop.entity().getDeltaMovement();
        final ItemEntity copy = new ItemEntity(level, drop.entity().getX(), drop.entity().getY(), drop.entity().getZ(), stack.copyWithCount(Math.min(count, limit)), motion.x, motion.y, motion.z);
        // The new entity is cloned from the original's saved NBT without its UUID, so it keeps the
        // position and state but not the identity. Its item is set again after load, because the
        // loaded data holds the capped primary stack.
        final CompoundTag saved = new CompoundTag();
        drop.entity().saveWithoutId(saved);
        saved.remove("UUID");
        copy.load(saved);
        copy.setItem(stack.copyWithCount(Math.min(count, limit)));
        // Copies are non-primary and are collected separately, so the drops list is not modified
        // while it is being iterated.
        additional.add(new Drop(copy, () -> level.addFreshEntity(copy), false));
        count -= Math.min(count, limit);
      }
    }
    drops.addAll(additional);
  }

  public static boolean awardExperience(final BooleanSupplier original) {
    final StarfieldHarvestTransaction transaction = CURRENT.get();
    if (transaction == null || transaction.publishing) return original.getAsBoolean();
    transaction.experience.add(original);
    // Returns false because no experience has been awarded yet; the award is replayed later in
    // run.
    return false;
  }
}

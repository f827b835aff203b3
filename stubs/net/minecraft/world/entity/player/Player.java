// Stand-in for Minecraft's Player: hands, inventory, sneaking and creative mode.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    private boolean shiftKeyDown;
    private boolean creative;

    protected Player(Level level) {
        super(level);
        inventory = new Inventory(this);
    }

    protected Player(Level level, Inventory shared) {
        super(level);
        inventory = shared;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean mayBuild() {
        // Always true; the game returns the player's mayBuild ability, which is off in adventure
        // and spectator mode.
        return true;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return mayBuild();
    }

    /** Whether the block is within the player's reach (4.5 blocks from the eyes) plus the given slack. */
    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        double reach = 4.5 + slack;
        return new AABB(pos).distanceToSqr(new Vec3(getX(), getY() + 1.62, getZ())) < reach * reach;
    }

    public ItemEntity drop(ItemStack stack) {
        // Spawns at the feet with no motion; the game's Player.drop throws the item from below the
        // eyes and returns null for an empty stack.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}

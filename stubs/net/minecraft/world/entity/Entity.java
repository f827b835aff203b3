// Stand-in for Minecraft's Entity: a position in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", list(position));
        tag.put("Motion", list(deltaMovement));
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // The values are used as read; the game's Entity.load clamps the position to the world's
        // limits and throws on a non-finite one.
        position = vec(tag.getList("Pos", Tag.TAG_DOUBLE));
        // Motion is taken as stored; the game zeroes any component larger than 10.
        deltaMovement = vec(tag.getList("Motion", Tag.TAG_DOUBLE));
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag list(Vec3 vec) {
        ListTag list = new ListTag();
        for (double value : new double[]{vec.x, vec.y, vec.z}) {
            list.add(new NumericTag(Tag.TAG_DOUBLE, value));
        }
        return list;
    }

    private static Vec3 vec(ListTag list) {
        return list.size() != 3 ? Vec3.ZERO : new Vec3(((NumericTag) list.get(0)).value().doubleValue(),
                ((NumericTag) list.get(1)).value().doubleValue(), ((NumericTag) list.get(2)).value().doubleValue());
    }
}

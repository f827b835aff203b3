// Stand-in for Minecraft's FriendlyByteBuf: a heap buffer with the game's helpers for ids, positions,
// UUIDs and NBT.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public String readUtf() {
        return ByteBufCodecs.STRING_UTF8.decode(this);
    }

    public FriendlyByteBuf writeUtf(String value) {
        ByteBufCodecs.STRING_UTF8.encode(this, value);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** Writes the tag in NBT's binary form (type id, then payload); null is written as an end tag. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        // Unlike Minecraft's NBT, a compound here is an entry count, then a key and a typed tag
        // for each entry, with no end tag, and every list element repeats its own type id.
        if (tag == null) {
            writeByte(0);
            return this;
        }
        writeByte(tag.getId());
        switch (tag) {
            case CompoundTag compound -> {
                writeInt(compound.size());
                compound.getAllKeys().forEach(key -> writeUtf(key).writeNbt(compound.get(key)));
            }
            case ListTag list -> {
                writeInt(list.size());
                list.forEach(this::writeNbt);
            }
            case StringTag string -> writeUtf(string.value());
            case IntArrayTag array -> {
                writeInt(array.values().length);
                for (int value : array.values()) {
                    writeInt(value);
                }
            }
            case NumericTag number when tag.getId() == Tag.TAG_BYTE -> writeByte(number.value().byteValue());
            case NumericTag number when tag.getId() == Tag.TAG_INT -> writeInt(number.value().intValue());
            case NumericTag number when tag.getId() == Tag.TAG_LONG -> writeLong(number.value().longValue());
            case NumericTag number -> writeDouble(number.value().doubleValue());
            default -> throw new IllegalArgumentException("Cannot write " + tag);
        }
        return this;
    }

    public CompoundTag readNbt() {
        // No size quota applies and a non-compound root throws ClassCastException; Minecraft
        // enforces a quota and throws DecoderException.
        return (CompoundTag) readTag(readByte());
    }

    private Tag readTag(byte type) {
        switch (type) {
            case 0:
                return null;
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int i = readInt(); i > 0; i--) {
                    String key = readUtf();
                    compound.put(key, readTag(readByte()));
                }
                return compound;
            }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                for (int i = readInt(); i > 0; i--) {
                    list.add(readTag(readByte()));
                }
                return list;
            }
            case Tag.TAG_STRING:
                return StringTag.valueOf(readUtf());
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_BYTE:
                return new NumericTag(type, readByte());
            case Tag.TAG_INT:
                return new NumericTag(type, readInt());
            case Tag.TAG_LONG:
                return new NumericTag(type, readLong());
            default:
                // Unknown type ids are read as doubles here; Minecraft rejects them.
                return new NumericTag(type, readDouble());
        }
    }
}

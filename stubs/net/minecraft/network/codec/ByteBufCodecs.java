// Stand-in for Minecraft's ByteBufCodecs: var-ints, UTF-8 strings, booleans, NBT compounds and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            // Reads bytes until one has the high bit clear, with no cap on their number; the
            // game's VarInt throws once a value runs past five bytes.
            for (int shift = 0; ; shift += 7) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buffer.writeByte(v & 0x7F | 0x80);
                v >>>= 7;
            }
            buffer.writeByte(v);
        }
    };

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            // There is no length limit here; the game's STRING_UTF8 caps strings at 32767
            // characters and throws on longer input.
            byte[] bytes = new byte[VAR_INT.decode(buffer)];
            buffer.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                List<V> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    values.add(codec.decode(buffer));
                }
                return values;
            }

            @Override
            public void encode(B buffer, List<V> values) {
                VAR_INT.encode(buffer, values.size());
                values.forEach(value -> codec.encode(buffer, value));
            }
        };
    }
}

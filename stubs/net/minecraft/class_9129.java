/* Stand-in for Minecraft 1.21: RegistryByteBuf, a buffer that carries the registries its codecs need. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 {
    public final ByteBuf buf;
    public final class_5455 registries;

    public class_9129(ByteBuf buf, class_5455 registries) {
        this.buf = buf;
        this.registries = registries;
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        // Minecraft throws a plain RuntimeException here; this stub throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("VarInt too big");
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}

/* Stand-in for Minecraft 1.21: PacketCodec, writes and reads one value on a buffer. */
package net.minecraft;

public interface class_9139<B, V> {
    void encode(B buf, V value);

    V decode(B buf);
}

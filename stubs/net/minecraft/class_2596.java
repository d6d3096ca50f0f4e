/* Stand-in for Minecraft 1.21: Packet, applied to the listener of its side. */
package net.minecraft;

public interface class_2596<T> {
    void method_11054(T listener);
}

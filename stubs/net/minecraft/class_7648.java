/* Stand-in for Minecraft 1.21: PacketCallbacks, told when a sent packet is written. */
package net.minecraft;

public interface class_7648 {
}

/* Stand-in for Minecraft 1.21: PacketSizeLogger (the stand-in logs no sizes). */
package net.minecraft;

public class class_8762 {
}

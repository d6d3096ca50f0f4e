/* Stand-in for Minecraft 1.21: NetworkSide. */
package net.minecraft;

public enum class_2598 {
    field_11942, // clientbound
    field_11941  // serverbound
}

/* Stand-in for Minecraft 1.21: SaveProperties of a single-player world. */
package net.minecraft;

public interface class_5219 {
    String method_150();
}

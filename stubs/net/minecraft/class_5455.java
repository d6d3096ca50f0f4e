/* Stand-in for Minecraft 1.21: DynamicRegistryManager (the stand-in's registries are static, in class_7923). */
package net.minecraft;

public interface class_5455 {
}

/* Stand-in for Minecraft 1.21: DefaultedRegistry, which answers the raw id of an entry. */
package net.minecraft;

@FunctionalInterface
public interface class_7922<T> {
    int method_10206(T value);
}

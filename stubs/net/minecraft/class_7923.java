/* Stand-in for Minecraft 1.21: Registries, the entity-type registry. */
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1299<?>> field_41177 = type -> type.rawId;

    private class_7923() {}
}

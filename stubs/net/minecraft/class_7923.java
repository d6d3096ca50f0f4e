/* Stand-in for Minecraft 1.21: Registries, the block and entity-type registries. */
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = block -> block.rawId;
    public static final class_7922<class_1299<?>> field_41177 = type -> type.rawId;

    private class_7923() {}
}

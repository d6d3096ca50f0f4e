/* Stand-in for Minecraft 1.21: EntityType, with the player and its raw id in the entity-type registry. */
package net.minecraft;

public class class_1299<T> {
    public static final class_1299<class_746> field_6097 = new class_1299<>(128);

    final int rawId;

    private class_1299(int rawId) {
        this.rawId = rawId;
    }
}

/*
 * Stand-in for Minecraft 1.21: ClientPlayerEntity, the local player: id, UUID, position, rotation,
 * inventory, and the messages it is shown, printed as the player reads them.
 */
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final int id;
    private final UUID uuid;
    private final class_1937 world;
    private final class_1661 inventory = new class_1661();
    public double x, y, z;
    public float yaw, pitch;

    public class_746(int id, UUID uuid, class_1937 world) {
        this.id = id;
        this.uuid = uuid;
        this.world = world;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Prints to standard output, where Minecraft shows the message in chat or, with overlay
        // true, above the hotbar.
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** The player's tick. */
    public void method_5773() {
    }

    public class_1937 method_37908() { return world; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public float method_5791() { return yaw; }
    public class_1661 method_31548() { return inventory; }

    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.field_7547.get(inventory.field_7545);
            case field_6171 -> inventory.field_7544.get(0);
            case field_6166 -> inventory.field_7548.get(0);
            case field_6172 -> inventory.field_7548.get(1);
            case field_6174 -> inventory.field_7548.get(2);
            case field_6169 -> inventory.field_7548.get(3);
        };
    }
}

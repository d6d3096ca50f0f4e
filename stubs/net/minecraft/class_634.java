/*
 * Stand-in for Minecraft 1.21: ClientPlayNetworkHandler. The stand-in world has no other entities, so
 * only the player's inventory sync changes anything.
 */
package net.minecraft;

import java.util.List;

public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    public void method_11160(class_2616 packet) {}

    public void method_11098(class_2673 packet) {}

    public void method_11086(class_2777 packet) {}

    public void method_11139(class_2726 packet) {}

    public void method_11093(class_2739 packet) {}

    /** Window 0 is the player's screen: 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 off hand. */
    public void method_11153(class_2649 packet) {
        class_746 player = client.field_1724;
        List<class_1799> contents = packet.method_11441();
        if (player == null || packet.method_11440() != 0 || contents.size() < 46) return;
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < 9; i++) inventory.field_7547.set(i, contents.get(36 + i));
        for (int i = 9; i < 36; i++) inventory.field_7547.set(i, contents.get(i));
        for (int i = 0; i < 4; i++) inventory.field_7548.set(i, contents.get(8 - i));
        inventory.field_7544.set(0, contents.get(45));
    }
}

/* Stand-in for Minecraft 1.21: ClientPlayerInteractionManager; breaking a block turns it to air. */
package net.minecraft;

public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    public boolean method_2899(class_2338 pos) {
        class_638 world = client.field_1687;
        if (world == null || world.method_8320(pos).method_26215()) return false;
        return world.method_8501(pos, class_2248.method_9531(0));
    }
}

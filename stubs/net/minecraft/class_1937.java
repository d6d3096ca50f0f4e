/* Stand-in for Minecraft 1.21: World, which keeps the block states set on it (air elsewhere). */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1937 {
    private final class_5455 registryManager = new class_5455() {};
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();

    public class_5455 method_30349() {
        return registryManager;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.method_9531(0));
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }
}

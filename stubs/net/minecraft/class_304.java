/*
 * Stand-in for Minecraft 1.21: KeyBinding. A press of its key is counted, and method_1436 hands the
 * presses out one at a time.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    public final String translationKey;
    public final int code;
    public final String category;
    private final AtomicInteger timesPressed = new AtomicInteger();

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** The player presses the key with this GLFW code. */
    public static void press(int code) {
        for (class_304 binding : ALL) if (binding.code == code) binding.timesPressed.incrementAndGet();
    }

    public boolean method_1436() {
        return timesPressed.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
    }
}

/* Stand-in for Minecraft 1.21: Item, known by its raw id in the item registry (0 is air). */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1792 {
    private static final Map<Integer, class_1792> BY_RAW_ID = new ConcurrentHashMap<>();

    public final int rawId;

    private class_1792(int rawId) {
        this.rawId = rawId;
    }

    public static class_1792 byRawId(int rawId) {
        return BY_RAW_ID.computeIfAbsent(rawId, class_1792::new);
    }

    @Override
    public String toString() {
        return "item#" + rawId;
    }
}

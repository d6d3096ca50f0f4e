/* Stand-in for Minecraft 1.21: Block, with one state each; the raw id is the state id (0 is air). */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 {
    private static final Map<Integer, class_2248> BY_RAW_ID = new ConcurrentHashMap<>();

    final int rawId;
    private final class_2680 defaultState;

    private class_2248(int rawId) {
        this.rawId = rawId;
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public static class_2680 method_9531(int stateId) {
        return BY_RAW_ID.computeIfAbsent(stateId, class_2248::new).method_9564();
    }

    public static int method_9507(class_2680 state) {
        return state.method_26204().rawId;
    }
}

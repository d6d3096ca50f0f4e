/*
 * Stand-in for Minecraft 1.21: MinecraftClient. Creating it starts every client entrypoint; each tick
 * runs the queued tasks, the player's tick and the end-of-tick event.
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    private static class_310 instance;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_636 field_1761;
    private class_642 currentServerEntry;
    private class_1132 server;

    public class_310() {
        instance = this;
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues the task for the next tick, from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick. */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (field_1724 != null) field_1724.method_5773();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public boolean method_1542() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public void setCurrentServerEntry(class_642 entry) {
        this.currentServerEntry = entry;
    }
}

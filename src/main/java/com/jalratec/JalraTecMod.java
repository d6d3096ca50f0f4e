/*
 * Client entry point that loads the config, registers three key bindings through Fabric's
 * KeyBindingHelper, and hooks a handler onto the end of every client tick. On each tick the
 * handler first drains the save binding, calling PacketRecorder.INSTANCE.saveReplay once for each
 * true result from method_1436. It then drains the cycle binding, stepping the buffer preset and
 * showing the new length in the action bar, and last the toggle binding, pausing or resuming the
 * recorder and showing the new state the same way.
 */
package com.jalratec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for the Instant Replay mod (Fabric, client-side only).
 *
 * <p>When the player presses the "Save Replay" key ({@code F8} by default)
 * the recorded buffer is saved through {@link PacketRecorder} as a
 * {@code .mcpr} file that can be opened in ReplayMod.
 *
 * <p>Key bindings:
 * <ul>
 *   <li>{@code F8}  – Save replay immediately</li>
 *   <li>{@code F7}  – Pause / resume; resuming marks where the saved clip starts</li>
 *   <li>{@code F6}  – Cycle buffer duration (1 / 2 / 3 / 5 / 10 / 20 min)</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class JalraTecMod implements ClientModInitializer {

    public static final String MOD_ID = "jalratec";
    /**
     * Shared logger that the other classes in this package also write to.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Key: Save replay. */
    public static class_304 saveReplayKey;

    /** Key: Cycle replay duration. */
    public static class_304 cycleDurationKey;

    /** Key: Toggle pause / resume. */
    public static class_304 toggleKey;

    /**
     * Order matters here. The config is loaded before anything reads INSTANCE, and all three binding
     * fields are assigned before the tick handler that dereferences them is registered.
     */
    @Override
    public void onInitializeClient() {
        LOGGER.info("[JalraTec] Initialising Instant Replay mod...");

        // --- Config -----------------------------------------------------------------
        JalraTecConfig.load();

        // --- Key bindings -----------------------------------------------------------

        saveReplayKey = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.jalratec.save",
                        class_3675.class_307.field_1668,
                        297, // F8
                        "category.jalratec"
                )
        );

        // Registered the same way as the save binding and under the same category string, then
        // kept in a static field for the tick handler.
        cycleDurationKey = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.jalratec.cycle_duration",
                        class_3675.class_307.field_1668,
                        295, // F6
                        "category.jalratec"
                )
        );

        toggleKey = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.jalratec.toggle",
                        class_3675.class_307.field_1668,
                        296, // F7
                        "category.jalratec"
                )
        );

        // --- Tick handler -----------------------------------------------------------
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);

        LOGGER.info("[JalraTec] Initialisation complete. Buffer: {} min. F8=save, F7=toggle, F6=cycle duration.",
                JalraTecConfig.INSTANCE.bufferMinutes);
    }

    /**
     * Called once per client tick to poll the keybindings.
     */
    private void onClientTick(class_310 client) {
        // Nothing is polled while field_1724 is null. This also protects the method_7353 call
        // below from a null receiver.
        if (client.field_1724 == null) return;

        // A while loop rather than an if, so every true result from method_1436 is handled in this
        // tick, each one producing its own saveReplay call.
        while (saveReplayKey.method_1436()) {
            PacketRecorder.INSTANCE.saveReplay(client);
        }

        // Each pass advances one preset and writes the config to disk, so two true results in one
        // tick move two steps, for example 5 to 10 to 20.
        while (cycleDurationKey.method_1436()) {
            // The returned minutes drive the message: 1 reads as "1 minute", and any other value
            // gets a trailing s.
            int newMinutes = JalraTecConfig.cycleToNextPreset();

            // Notify the player of the new duration via the action bar
            client.field_1724.method_7353(
                    class_2561.method_43470("Instant Replay buffer: " + newMinutes + " minute" + (newMinutes == 1 ? "" : "s")),
                    true  // overlay / action bar
            );

            LOGGER.info("[JalraTec] Buffer duration changed to {} minutes.", newMinutes);
        }

        while (toggleKey.method_1436()) {
            if (PacketRecorder.INSTANCE.isUserPaused()) {
                PacketRecorder.INSTANCE.resumeRecording();
            } else {
                PacketRecorder.INSTANCE.pauseRecording();
            }
            client.field_1724.method_7353(
                    class_2561.method_43470("Instant Replay " + (PacketRecorder.INSTANCE.isUserPaused() ? "paused" : "resumed")),
                    true  // overlay / action bar
            );
        }
    }
}

/*
 * Holds the replay buffer length in minutes as one shared instance, read from and written to
 * jalratec.json in the loader's config directory as pretty-printed JSON through Gson. load
 * replaces the shared instance with the parsed file, repairs non-positive minutes, and then always
 * calls save, so the file exists and matches memory. cycleToNextPreset steps the minutes through
 * the fixed preset list and saves each change at once. Every method reads or writes the static
 * INSTANCE, so load must run before other callers read it; until then they see the built-in
 * default of 5.
 */
package com.jalratec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent configuration for the Instant Replay mod.
 *
 * <p>This is a plain POJO. Call {@link #load()} once during mod initialisation
 * to populate the static {@link #INSTANCE}. Call {@link #save()} to flush
 * changes back to disk.
 */
public class JalraTecConfig {

    // ------------------------------------------------------------------
    // Singleton
    // ------------------------------------------------------------------

    /** Live configuration instance. Never null after {@link #load()}. */
    public static JalraTecConfig INSTANCE = new JalraTecConfig();

    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------

    public static final int[] PRESETS = {1, 2, 3, 5, 10, 20};

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class is initialised, so the loader must already be available the
     * first time this class is touched.
     */
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("jalratec.json");

    // ------------------------------------------------------------------
    // Fields (public for Gson serialisation)
    // ------------------------------------------------------------------

    /** Number of minutes to keep in the rolling replay buffer. Default: 5. */
    public int bufferMinutes = 5;

    // ------------------------------------------------------------------
    // Load / save
    // ------------------------------------------------------------------

    /**
     * Load configuration from {@code config/jalratec.json}.
     * Falls back to defaults and re-creates the file if it is absent or corrupt.
     */
    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson builds the object through the implicit no-argument constructor, so a field
                // missing from the JSON keeps its initial value of 5.
                JalraTecConfig loaded = GSON.fromJson(json, JalraTecConfig.class);
                // A null result leaves INSTANCE unchanged. A non-null result replaces the object,
                // so a reference taken before load still points at the old instance.
                if (loaded != null) {
                    INSTANCE = loaded;
                    // Guard against corrupted / zero values
                    INSTANCE.bufferMinutes = clampToValid(INSTANCE.bufferMinutes);
                }
            } catch (IOException | JsonParseException e) {
                // Read and parse errors are logged and swallowed. INSTANCE keeps its previous
                // value, and the save below then overwrites the unreadable file with it.
                JalraTecMod.LOGGER.warn(
                        "[JalraTec] Failed to load config, using defaults: {}", e.getMessage());
            }
        }
        // Always write back so the file reflects current state (and exists on first run)
        save();
        JalraTecMod.LOGGER.info("[JalraTec] Config loaded: bufferMinutes={}", INSTANCE.bufferMinutes);
    }

    /**
     * Write the current configuration to {@code config/jalratec.json}.
     */
    public static void save() {
        // The directories are created first so the first save succeeds. I/O failures are only
        // logged, so callers such as cycleToNextPreset keep the new value in memory even when it
        // never reaches disk.
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            JalraTecMod.LOGGER.warn("[JalraTec] Failed to save config: {}", e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Convenience
    // ------------------------------------------------------------------

    /**
     * Buffer duration in milliseconds.
     */
    public long getBufferMs() {
        // The cast applies before the multiplications, so the arithmetic is done in long. For
        // example, 5 minutes gives 5 × 60 × 1000 = 300000 ms.
        return (long) INSTANCE.bufferMinutes * 60 * 1000;
    }

    /**
     * Advance to the next preset duration, wrapping around at the end.
     *
     * @return the new duration in minutes
     */
    public static int cycleToNextPreset() {
        // Finds the current value in PRESETS and moves to the next entry. 5 is at index 3, so the
        // result is PRESETS[4] = 10. 20 is at index 5 and wraps to (5 + 1) % 6 = 0, which gives 1.
        int current = INSTANCE.bufferMinutes;
        // Stays 0 when the current value is not a preset, so a hand-edited 7 jumps to the first
        // preset, 1.
        int nextIndex = 0;

        for (int i = 0; i < PRESETS.length; i++) {
            if (PRESETS[i] == current) {
                nextIndex = (i + 1) % PRESETS.length;
                break;
            }
        }

        INSTANCE.bufferMinutes = PRESETS[nextIndex];
        save();
        return INSTANCE.bufferMinutes;
    }

    // ------------------------------------------------------------------
    // Private helpers
    // ------------------------------------------------------------------

    private static int clampToValid(int minutes) {
        // Only the lower bound is enforced. 0 or -3 become 5, while any positive value such as 7
        // or 500 passes through unchanged.
        if (minutes <= 0) return 5;
        return minutes;
    }
}

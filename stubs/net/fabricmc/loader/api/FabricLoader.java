/*
 * Stand-in for Fabric Loader: the game directory is the working directory, the config directory its
 * config/, and entrypoints are read from every fabric.mod.json on the class path.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** The one loader of this process. */
    final class StandInLoader implements FabricLoader {
        static final StandInLoader INSTANCE = new StandInLoader();

        @Override public Path getGameDir() { return Path.of("").toAbsolutePath(); }

        @Override public Path getConfigDir() { return getGameDir().resolve("config"); }

        /** The parsed fabric.mod.json of each mod on the class path. */
        public List<JsonObject> mods() {
            List<JsonObject> mods = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        mods.add(JsonParser.parseReader(in).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return mods;
        }

        @Override
        public <T> List<T> getEntrypoints(String key, Class<T> type) {
            List<T> entrypoints = new ArrayList<>();
            for (JsonObject mod : mods()) {
                JsonObject all = mod.getAsJsonObject("entrypoints");
                if (all == null || !all.has(key)) continue;
                for (JsonElement name : all.getAsJsonArray(key)) {
                    try {
                        // Each entry has to be a plain class name with an accessible no-arg
                        // constructor. Fabric Loader also accepts "Class::member" references and
                        // objects with an adapter and a value, which this stub cannot create.
                        entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create entrypoint " + name, e);
                    }
                }
            }
            return entrypoints;
        }
    }
}

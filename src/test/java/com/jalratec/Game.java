package com.jalratec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.client.main.Main;

/** Plays the stand-in game for the tests, in the test game directory, and reads what the mod saves. */
final class Game {
    static final Path DIR = Path.of("").toAbsolutePath();
    static final Path REPLAYS = DIR.resolve("replay_recordings");
    static final Path CONFIG = DIR.resolve("config").resolve("jalratec.json");
    /** An inventory sync of window 0: helmet item 100, hotbar 0 item 80, hotbar 1 item 5 x64, off hand item 112. */
    static final String INVENTORY = "1300002e0000000000016400000000000000000000000000000000000000000000000000000000000000000150000040050000000000000000000170000000";

    record Packet(int time, byte[] data) {
        int id() { return data[0] & 0xFF; }
    }

    record Replay(String file, List<Packet> packets, JsonObject meta) {}

    static {
        delete(DIR.resolve("config"));
        delete(REPLAYS);
        Main.client();
    }

    private Game() {}

    /** Runs the commands and returns the lines the player was shown. */
    static synchronized List<String> run(String... commands) {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) Main.run(command);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(out);
        }
        String text = shown.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }

    /** Joins a server and receives the 5000 frames of the login prefix. */
    static void join() {
        run("connect test.server", "recv 030100 5000");
    }

    /** Presses F8 and ticks until the mod tells the outcome; returns every line shown. */
    static List<String> pressSave() throws InterruptedException {
        List<String> shown = new ArrayList<>(run("key F8", "tick"));
        for (int i = 0; i < 200 && shown.stream().noneMatch(l -> l.contains("saved:") || l.contains("failed")
                || l.contains("no data")); i++) {
            Thread.sleep(20);
            shown.addAll(run("tick"));
        }
        return shown;
    }

    /** Saves a replay with F8 and reads it back. */
    static Replay save() throws Exception {
        List<String> shown = pressSave();
        String last = shown.get(shown.size() - 1);
        assertTrue(last.startsWith("[action bar] Instant Replay saved: "), shown.toString());
        String file = last.substring(last.indexOf(": ") + 2);
        List<Packet> packets = new ArrayList<>();
        JsonObject meta = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(REPLAYS.resolve(file)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] bytes = zip.readAllBytes();
                if (e.getName().equals("metaData.json")) meta = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                while (e.getName().equals("recording.tmcpr") && in.available() > 0) {
                    int time = in.readInt();
                    packets.add(new Packet(time, in.readNBytes(in.readInt())));
                }
            }
        }
        return new Replay(file, packets, meta);
    }

    /** The packets of the clip (from 100 ms on) with this id. */
    static List<Packet> clip(Replay replay, int id) {
        return replay.packets().stream().filter(p -> p.time() >= 100 && p.id() == id).toList();
    }

    static void delete(Path path) {
        if (!Files.exists(path)) return;
        try (Stream<Path> all = Files.walk(path)) {
            for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

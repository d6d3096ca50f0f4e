package com.jalratec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KeysTest {
    /**
     * Tests here change bufferMinutes and the config file, while StartTest reads 5 from that file,
     * so both are put back to 5 after each test.
     */
    @AfterEach
    void restoreConfig() {
        JalraTecConfig.INSTANCE.bufferMinutes = 5;
        JalraTecConfig.save();
    }

    private static int savedMinutes() throws Exception {
        return JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().get("bufferMinutes").getAsInt();
    }

    @Test
    void f8SavesLoginSpawnEntityDataEquipmentAndTheClip() throws Exception {
        Game.join();
        // Besides the login prefix, only the received inventory, the 0x58 frame, the move and
        // three 0x03 frames reach the recorder, so the replay can be checked packet by packet.
        Game.run("recv " + Game.INVENTORY, "tick", "recv 58010000000000ff", "move 1 2 3 0 0", "recv 030102 3");
        Game.Replay replay = Game.save();

        assertTrue(replay.file().matches("Instant_Replay_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mcpr"));
        List<Game.Packet> packets = replay.packets();
        assertEquals(5000, packets.stream().filter(p -> p.time() == 0).count());
        // Ids appear in decimal here: 88 is 0x58 and 91 is 0x5B, so at time 60 there are six
        // packets with id 0x5B.
        assertEquals(List.of("50:1", "55:88", "60:91", "60:91", "60:91", "60:91", "60:91", "60:91"),
                packets.subList(5000, 5008).stream().map(p -> p.time() + ":" + p.id()).toList());
        List<Game.Packet> clip = packets.subList(5008, packets.size());
        assertTrue(clip.stream().allMatch(p -> p.time() >= 100), "the clip starts at 100");
        assertEquals(3, Game.clip(replay, 0x03).size());
        // Packet 5001 is the 0x58 packet that the mod writes at time 55, which differs from the
        // 0x58 frame the client received.
        assertArrayEquals(new byte[]{0x58, 0x01, 17, 0, 0x7F, (byte) 0xFF}, packets.get(5001).data());

        JsonObject meta = replay.meta();
        assertEquals("test.server", meta.get("serverName").getAsString());
        assertEquals(767, meta.get("protocol").getAsInt());
        assertEquals(1, meta.get("selfId").getAsInt());
        assertTrue(meta.get("duration").getAsLong() >= 0);

        // The next save writes the six time-60 packets with id 0x59 instead of 0x5B. The finally
        // block puts back -1, the value the other tests run with.
        PacketRecorder.equipmentPacketId = 0x59; // as discovered in a game whose id differs
        try {
            assertEquals(6, Game.save().packets().stream().filter(p -> p.time() == 60 && p.id() == 0x59).count());
        } finally {
            PacketRecorder.equipmentPacketId = -1;
        }
    }

    @Test
    void f6CyclesTheBufferLengthThroughThePresetsAndSavesIt() throws Exception {
        Game.run("connect test.server");
        // Starting from the restored 5, one press gives 10, and the new value is already in the
        // file.
        assertEquals(List.of("[action bar] Instant Replay buffer: 10 minutes"), Game.run("key F6", "tick"));
        assertEquals(10, savedMinutes());

        JalraTecConfig.INSTANCE.bufferMinutes = 20;
        // A press at 20 wraps round to 1. Cycling from 7 also leaves 1 in the file.
        assertEquals(List.of("[action bar] Instant Replay buffer: 1 minute"), Game.run("key F6", "tick"));
        JalraTecConfig.INSTANCE.bufferMinutes = 7;
        Game.run("key F6", "tick");
        assertEquals(1, savedMinutes());
    }

    @Test
    void f7ResumeMarksWhereTheSavedReplayStarts() throws Exception {
        Game.join();
        // The three 0x03 frames come before the pause, so they fall outside the clip that starts
        // at resume.
        Game.run("recv 030102 3", "wait 5");
        assertEquals(List.of("[action bar] Instant Replay paused", "[action bar] Instant Replay resumed"),
                Game.run("key F7", "tick", "key F7", "tick"));

        // The files are counted before the save so the check below can prove that the failed save
        // wrote no file.
        long files;
        try (var list = Files.list(Game.REPLAYS)) { files = list.count(); }
        List<String> shown = Game.pressSave();
        assertTrue(shown.get(shown.size() - 1).startsWith("[action bar] Instant Replay failed to save: No packets in clip window"));
        try (var list = Files.list(Game.REPLAYS)) { assertEquals(files, list.count(), "no file for an empty clip"); }

        // Only these two frames follow the resume, so the clip holds exactly them, each with 0x04
        // as its third byte.
        Game.run("recv 030104 2");
        List<Game.Packet> clip = Game.clip(Game.save(), 0x03);
        assertEquals(2, clip.size());
        assertTrue(clip.stream().allMatch(p -> p.data()[2] == 0x04));
    }

    @Test
    void aCorruptOrNonPositiveConfigFallsBackToFiveMinutesAndIsRewritten() throws Exception {
        // JSON that cannot be parsed makes load fall back to 5 and rewrite the file.
        Files.writeString(Game.CONFIG, "{ not json");
        JalraTecConfig.load();
        assertEquals(5, savedMinutes());

        // A zero length is rejected by load, both in memory and on disk. Setting the field
        // directly, as RecordingTest does, is not checked.
        Files.writeString(Game.CONFIG, "{\"bufferMinutes\": 0}");
        JalraTecConfig.load();
        assertEquals(5, JalraTecConfig.INSTANCE.bufferMinutes);
        assertEquals(5, savedMinutes());
    }
}

package com.jalratec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theLoaderStartsTheModWithItsMixinsConfigAndKeys() throws Exception {
        Game.run("connect test.server");

        assertTrue(PacketRecorder.INSTANCE.isRecording(), "ClientConnectionMixin ran on connect");
        assertEquals(5, JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().get("bufferMinutes").getAsInt());
        // The codes are GLFW key codes, where 297 is F8, 295 is F6 and 296 is F7.
        assertEquals(List.of("key.jalratec.save:297", "key.jalratec.cycle_duration:295", "key.jalratec.toggle:296"),
                KeyBindingHelper.REGISTERED.stream().map(k -> k.translationKey + ":" + k.code).toList());
    }
}

/*
 * Checks how the raw recorder fits into the client's Netty pipeline and what it captures. The
 * first 5000 frames after a connect become the login prefix, and later frames become the buffer,
 * which the buffer length trims. The first packet of each kind that is handled sets the id that
 * PacketBuilder then writes.
 */
package com.jalratec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class RecordingTest {
    /**
     * Netty gives unnamed handlers a name with a '#' suffix. Dropping those leaves only the named
     * handlers, in pipeline order.
     */
    private static List<String> handlers() {
        return Main.channel().pipeline().names().stream().filter(n -> !n.contains("#")).toList();
    }

    @Test
    void theRecorderSitsBeforeTheDecoderKeepsFramesWholeAfterCompressionAndStopsOnDisconnect() {
        Game.run("connect test.server");
        assertEquals(List.of("splitter", "jalratec_raw_recorder", "decoder", "packet_handler"), handlers());
        Object recorder = Main.channel().pipeline().get("jalratec_raw_recorder");

        // This 41-byte frame is over the 16-byte threshold, so it goes through decompress, and the
        // recorder must still see it byte for byte.
        String big = "70" + "01".repeat(40);
        Game.run("compress 16", "recv " + big);
        assertEquals(List.of("splitter", "decompress", "jalratec_raw_recorder", "decoder", "packet_handler"), handlers());
        // Once compression is set up, a new recorder is placed after decompress, so it sees
        // decompressed frames.
        assertNotSame(recorder, Main.channel().pipeline().get("jalratec_raw_recorder"), "re-inserted after compression setup");
        assertArrayEquals(HexFormat.of().parseHex(big), RawPacketRecorder.lastSeenBytes);
        Game.run("recv 030107");
        assertArrayEquals(new byte[]{0x03, 0x01, 0x07}, RawPacketRecorder.lastSeenBytes);

        Game.run("disconnect");
        assertFalse(PacketRecorder.INSTANCE.isRecording());
    }

    @Test
    void theFirst5000FramesAreTheLoginPrefixAndTheRestTheTrimmedBuffer() throws Exception {
        // With 4999 counted frames the prefix is not complete, and F8 reports that there is no
        // data yet instead of saving.
        Game.run("connect test.server", "recv 030100 4999", "recv 00");
        assertEquals(4999, PacketRecorder.INSTANCE.getLoginPackets().size(), "the zero-byte frame is skipped");
        assertTrue(Game.pressSave().contains("[action bar] Instant Replay: no data recorded yet"));

        // The first frame completes the prefix at 5000. The second goes to the buffer and is the
        // first 0x03 packet in the clip.
        Game.run("recv 030100", "recv 030102");
        assertEquals(5000, PacketRecorder.INSTANCE.getLoginPackets().size());
        assertArrayEquals(new byte[]{0x03, 0x01, 0x02}, Game.clip(Game.save(), 0x03).get(0).data());

        // A length of 0 makes every frame older than the newest one too old, so after the wait
        // only the 0x05 frame is left.
        JalraTecConfig.INSTANCE.bufferMinutes = 0; // a buffer length that any older frame is past
        try {
            Game.run("wait 5", "recv 030105");
            List<Game.Packet> clip = Game.clip(Game.save(), 0x03);
            assertEquals(1, clip.size());
            assertArrayEquals(new byte[]{0x03, 0x01, 0x05}, clip.get(0).data());
        } finally {
            JalraTecConfig.INSTANCE.bufferMinutes = 5;
        }
    }

    @Test
    void theFirstHandledPacketsSetTheIdsThatTheBuildersUse() {
        // The ids are reset to -1 so that this test's own frames set them. While the head-look id
        // is -1, the builder returns null.
        PacketRecorder.animationPacketId = PacketRecorder.worldEventPacketId = PacketRecorder.teleportPacketId = -1;
        PacketRecorder.headLookPacketId = PacketRecorder.entityDataPacketId = -1;
        PacketRecorder.PositionSnapshot at = new PacketRecorder.PositionSnapshot(0, 1, 2, 3, 90, 0);
        Game.run("connect test.server");
        assertNull(PacketBuilder.buildHeadLookPacket(at, 1));

        // Frames with the right first byte but the wrong length do not set an id.
        Game.run("recv 48" + "01".repeat(8), "recv 5801ff"); // too long for a head look, too short for entity data
        assertEquals(-1, PacketRecorder.headLookPacketId);
        assertEquals(-1, PacketRecorder.entityDataPacketId);

        Game.run("recv 030100", "recv 28000007d1000000000000000000000001" + "00", "recv 7001" + "00".repeat(27),
                "recv 480140", "recv 58010000000000ff");
        // Each id comes from the first byte of the first frame of its kind that is accepted.
        assertEquals(List.of(0x03, 0x28, 0x70, 0x48, 0x58), List.of(PacketRecorder.animationPacketId,
                PacketRecorder.worldEventPacketId, PacketRecorder.teleportPacketId, PacketRecorder.headLookPacketId,
                PacketRecorder.entityDataPacketId));
        // Once the ids are known, the builders put them in the first byte of the packets they
        // make.
        assertEquals(0x48, PacketBuilder.buildHeadLookPacket(at, 1)[0]);
        assertEquals(0x70, PacketBuilder.buildTeleportFromSnapshot(at, 1)[0]);
    }
}

package com.jalratec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class PlayerActionsTest {
    /**
     * Maps each stack to the raw id of its item. An empty stack reads as 0 in the expected lists.
     */
    private static List<Integer> rawIds(class_1799[] stacks) {
        return Arrays.stream(stacks).map(s -> s.method_7909().rawId).toList();
    }

    @Test
    void movesAreKeptWithTheLastRotationAndSwingsBecomeAnimations() throws Exception {
        Game.join();
        Game.run("move 1 2 3 90 10", "pos 4 5 6", "look 180 -5", "pos 7 8 9", "swing main", "swing off");

        // A look makes no entry of its own. Each pos reuses the last rotation, so the 180/-5 look
        // shows up only in the third snapshot.
        assertEquals(List.of("1.0 2.0 3.0 90.0 10.0", "4.0 5.0 6.0 90.0 10.0", "7.0 8.0 9.0 180.0 -5.0"),
                PacketRecorder.INSTANCE.getPositionHistory().stream()
                        .map(p -> p.x() + " " + p.y() + " " + p.z() + " " + p.yaw() + " " + p.pitch()).toList());
        List<Game.Packet> swings = Game.clip(Game.save(), 0x03);
        // The swing with the main hand and the swing with the off hand differ only in the last
        // byte, 0x00 versus 0x03.
        assertArrayEquals(new byte[]{0x03, 0x01, 0x00}, swings.get(0).data());
        assertArrayEquals(new byte[]{0x03, 0x01, 0x03}, swings.get(1).data());
    }

    @Test
    void aSlotChangeRecordsTheMainHandUnlessTheSlotIsEmpty() throws Exception {
        Game.join();
        // Hotbar slot 1 gets 64 of item 5 and slot 2 stays empty, so only the change to slot 1
        // gives an equipment packet.
        Main.client().field_1724.method_31548().field_7547.set(1, new class_1799(class_1792.byRawId(5), 64));
        Game.run("slot 1", "tick", "slot 2", "tick");

        List<Game.Packet> equipment = Game.clip(Game.save(), 0x5B);
        assertEquals(1, equipment.size());
        assertArrayEquals(new byte[]{0x5B, 0x01, 0x00, 0x40, 0x05, 0x00, 0x00}, equipment.get(0).data());
    }

    @Test
    void theFirstPlayerInventorySyncIsTheBaselineAndTicksRecordChanges() throws Exception {
        Game.join();
        // Replacing the first two bytes of the sync gives the same contents in window 1, and that
        // sync must not set the baseline.
        Game.run("recv 1301" + Game.INVENTORY.substring(4), "tick");
        assertNull(PacketRecorder.INSTANCE.getInitialEquipment(), "window 1 is not the player's");

        Game.run("recv " + Game.INVENTORY, "tick");
        class_1799[] initial = PacketRecorder.INSTANCE.getInitialEquipment();
        // The order follows class_1304: main hand (hotbar 0), off hand, feet, legs, chest, head.
        assertEquals(List.of(80, 112, 0, 0, 0, 100), rawIds(initial));
        assertEquals(5, PacketRecorder.INSTANCE.getInitialHotbar()[1].method_7909().rawId);

        // Item 100 in the helmet slot becomes 101. The baseline array stays the same object and
        // still holds 100, so later syncs are recorded as changes and do not replace it.
        Game.run("recv " + Game.INVENTORY.replace("0164", "0165"), "tick", "tick"); // a new helmet
        assertSame(initial, PacketRecorder.INSTANCE.getInitialEquipment());
        assertEquals(100, initial[5].method_7909().rawId);
        List<Game.Packet> equipment = Game.clip(Game.save(), 0x5B);
        assertEquals(1, equipment.size());
        assertArrayEquals(new byte[]{0x5B, 0x01, 0x05, 0x01, 0x65, 0x00, 0x00}, equipment.get(0).data());
    }

    @Test
    void breakingABlockRecordsItsWorldEventButBreakingAirDoesNot() throws Exception {
        Game.join();
        Game.run("block 1 2 3 1", "break 1 2 3", "break 4 5 6");

        List<Game.Packet> events = Game.clip(Game.save(), 0x28);
        assertEquals(1, events.size());
        // The expected event is 18 bytes: the id, event 2001, the position 1 2 3 packed as x<<38 |
        // z<<12 | y, the state 1 that the block command set, and a zero byte. Position 4 5 6 was
        // never set, so breaking it gives no event.
        ByteBuffer expected = ByteBuffer.allocate(18).put((byte) 0x28).putInt(2001)
                .putLong(1L << 38 | 3L << 12 | 2).putInt(1).put((byte) 0);
        assertArrayEquals(expected.array(), events.get(0).data());
    }
}

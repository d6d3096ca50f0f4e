/*
 * Keeps one shared recording session for the client connection. Inbound frames arrive through
 * recordPacket: the first 5000 form a login sequence, and every later frame goes into a rolling
 * buffer trimmed to the configured buffer length. Client-side hooks add built packets, position
 * samples and the initial equipment and hotbar. startRecording resets this state and stopRecording
 * drops it. saveReplay copies the buffers on the calling thread and hands them, with the
 * positions, to McprWriter on a background thread.
 */
package com.jalratec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5455;

public class PacketRecorder {
    /**
     * Single shared instance; the Netty handler and the client-side mixins all reach the recorder
     * through this field.
     */
    public static final PacketRecorder INSTANCE = new PacketRecorder();

    // Packet IDs discovered at runtime — set to -1 until identified
    public static volatile int equipmentPacketId  = -1;

    /**
     * Instance accessor for a static field, so every caller sees the same value.
     */
    public int getEquipmentPacketId() { return equipmentPacketId; }

    /**
     * These IDs start at -1 until PacketIdDiscoveryMixin sets them from the first such packet
     * handled; callers must treat -1 as not yet known.
     */
    public static volatile int teleportPacketId   = -1;
    public static volatile int headLookPacketId   = -1;
    public static volatile int animationPacketId  = -1;
    public static volatile int worldEventPacketId = -1;
    public static volatile int entityDataPacketId = -1;

    /**
     * Entries are appended in arrival order and trimmed from the head. It is written both from the
     * Netty handler and from client-tick hooks, which is why a concurrent deque is used.
     */
    private final ConcurrentLinkedDeque<RecordedPacket> buffer = new ConcurrentLinkedDeque<>();
    /**
     * Zero means no resume point. resumeRecording sets it, and it is passed to McprWriter as the
     * clip start.
     */
    private volatile long clipStartMs = 0;
    /**
     * Only a flag for callers: recordPacket does not check it, so packets keep rolling while
     * paused.
     */
    private final AtomicBoolean userPaused = new AtomicBoolean(false);
    private final List<RecordedPacket> loginPackets = new CopyOnWriteArrayList<>();
    /**
     * Copy of the first full login sequence. stopRecording leaves it in place so
     * startRecording(true) can restore it; only clearSavedLoginPackets empties it.
     */
    private final List<RecordedPacket> savedLoginPackets = new CopyOnWriteArrayList<>();

    // Position/rotation samples kept for the length of the rolling buffer
    public record PositionSnapshot(long timestamp, double x, double y, double z, float yaw, float pitch) {}
    private final List<PositionSnapshot> positionHistory = new CopyOnWriteArrayList<>();
    // Last known rotation, reused when a position update carries no rotation
    private final AtomicReference<float[]> lastRotation = new AtomicReference<>(new float[]{0f, 0f});

    private final AtomicBoolean recording = new AtomicBoolean(false);
    // Equipment snapshot captured from the server's initial inventory sync
    private final AtomicReference<class_1799[]> initialEquipment = new AtomicReference<>(null);

    // Full hotbar (slots 0-8) captured from the same inventory sync
    private final AtomicReference<class_1799[]> initialHotbar = new AtomicReference<>(null);
    /**
     * Hotbar index read when the initial hotbar was captured; reset to 0 with each new session.
     */
    private volatile int initialSelectedSlot = 0;
    // Tracks the last-seen equipment to detect changes during the session
    // Order: [mainhand, offhand, feet, legs, chest, head]
    private final class_1799[] knownEquipment = new class_1799[6];

    public void recordInitialEquipment(class_1799[] stacks) { initialEquipment.set(stacks); }
    public class_1799[] getInitialEquipment() { return initialEquipment.get(); }
    public void recordInitialHotbar(class_1799[] hotbar, int selectedSlot) { initialHotbar.set(hotbar); initialSelectedSlot = selectedSlot; }
    public class_1799[] getInitialHotbar() { return initialHotbar.get(); }
    /**
     * Returns the live array, not a copy. The equipment tick hook writes into it directly to track
     * changes.
     */
    public class_1799[] getKnownEquipment() { return knownEquipment; }
    public int getInitialSelectedSlot() { return initialSelectedSlot; }



    public void startRecording() {
        startRecording(false);
    }

    /**
     * When resuming with a saved sequence, loginPackets starts full at 5000 entries, so every new
     * frame goes straight to the rolling buffer. Otherwise both login lists are emptied and the
     * next 5000 frames are captured again.
     */
    public void startRecording(boolean resuming) {
        buffer.clear();
        if (resuming && !savedLoginPackets.isEmpty()) {
            loginPackets.clear();
            loginPackets.addAll(savedLoginPackets);
        } else {
            loginPackets.clear();
            savedLoginPackets.clear();
        }
        positionHistory.clear();
        lastRotation.set(new float[]{0f, 0f});
        Arrays.fill(knownEquipment, null);
        // Clearing the initial snapshots lets the inventory sync hook capture them again for this
        // session.
        initialEquipment.set(null);
        initialHotbar.set(null);
        initialSelectedSlot = 0;
        clipStartMs = 0;
        userPaused.set(false);
        recording.set(true);
        JalraTecMod.LOGGER.info("[JalraTec] Recording started.");
    }

    /**
     * knownEquipment is not cleared here; startRecording resets it.
     */
    public void stopRecording() {
        recording.set(false);
        // Saved login packets are kept here; clearSavedLoginPackets() is called
        // separately from ClientConnectionMixin when the channel closes.
        loginPackets.clear();
        initialEquipment.set(null);
        initialHotbar.set(null);
        initialSelectedSlot = 0;
        buffer.clear();
        positionHistory.clear();
        clipStartMs = 0;
        userPaused.set(false);
        JalraTecMod.LOGGER.info("[JalraTec] Recording stopped and buffer cleared.");
    }

    public void pauseRecording() {
        userPaused.set(true);
        JalraTecMod.LOGGER.info("[JalraTec] Recording paused (buffer still rolling).");
    }

    public void resumeRecording() {
        // Marks now as the clip start, so a later save knows where the user resumed.
        clipStartMs = System.currentTimeMillis();
        userPaused.set(false);
        JalraTecMod.LOGGER.info("[JalraTec] Recording resumed, clipStart={}", clipStartMs);
    }

    public long getClipStartMs() { return clipStartMs; }

    public boolean isRecording() { return recording.get(); }

    public boolean isUserPaused() { return userPaused.get(); }

    public void recordPacket(byte[] data) {
        if (!recording.get()) return;
        if (data.length == 1 && data[0] == 0) return; // Skip single zero-byte frames

        long now = System.currentTimeMillis();
        RecordedPacket packet = new RecordedPacket(now, data);

        // Frames fill the login list until it holds 5000; after that they go to the rolling
        // buffer.
        if (loginPackets.size() < 5000) {
            loginPackets.add(packet);
            // The saved copy is taken only once, when the list first reaches 5000 and no earlier
            // copy exists.
            if (loginPackets.size() == 5000 && savedLoginPackets.isEmpty()) {
                savedLoginPackets.addAll(loginPackets);
                JalraTecMod.LOGGER.info("[JalraTec] Login sequence captured and saved ({} packets).", savedLoginPackets.size());
            }
        } else {
            buffer.addLast(packet);
        }

        // Drop buffered packets older than the configured buffer length
        long cutoff = now - JalraTecConfig.INSTANCE.getBufferMs();
        RecordedPacket head;
        // With a buffer of 30000 ms and now at 100000, frames stamped before 70000 are dropped.
        // Because entries are appended in time order, the loop stops at the first recent-enough
        // head.
        while ((head = buffer.peekFirst()) != null && head.timestamp() < cutoff) {
            buffer.pollFirst();
        }
    }

    /**
     * Built packets skip the login list and the zero-byte filter. They are not trimmed here; the
     * next recordPacket call trims them.
     */
    public void recordSyntheticPacket(byte[] data) {
        if (!recording.get()) return;
        buffer.addLast(new RecordedPacket(System.currentTimeMillis(), data));
    }

    public List<RecordedPacket> getLoginPackets() {
        return new ArrayList<>(loginPackets);
    }

    // Called from ClientConnectionMixin when the channel actually dies so stale
    // login data never leaks into the next session's replays.
    public void clearSavedLoginPackets() {
        savedLoginPackets.clear();
        JalraTecMod.LOGGER.info("[JalraTec] Saved login sequence cleared (channel closed).");
    }

    /**
     * Each sample is stamped with the current time and trimmed to the same window as the packet
     * buffer.
     */
    public void recordPosition(double x, double y, double z, float yaw, float pitch) {
        if (!recording.get()) return;
        // NaN yaw/pitch means the update has no rotation; reuse the last known one
        float[] last = lastRotation.get();
        // With last rotation {90, 10}, a call with NaN yaw and NaN pitch stores a snapshot at yaw
        // 90, pitch 10.
        float resolvedYaw   = Float.isNaN(yaw)   ? last[0] : yaw;
        float resolvedPitch = Float.isNaN(pitch) ? last[1] : pitch;
        if (!Float.isNaN(yaw)) lastRotation.set(new float[]{yaw, pitch});
        long now = System.currentTimeMillis();
        positionHistory.add(new PositionSnapshot(now, x, y, z, resolvedYaw, resolvedPitch));
        long cutoff = now - JalraTecConfig.INSTANCE.getBufferMs();
        positionHistory.removeIf(p -> p.timestamp() < cutoff);
    }

    // Keeps the rotation cache fresh
    public void recordRotation(float yaw, float pitch) {
        if (!recording.get()) return;
        lastRotation.set(new float[]{yaw, pitch});
    }

    public List<PositionSnapshot> getPositionHistory() {
        return new ArrayList<>(positionHistory);
    }

    /**
     * Returns silently if there is no player, because every status message goes through the
     * player.
     */
    public void saveReplay(class_310 client) {
        if (client.field_1724 == null) return;

        // Copies are taken on the calling thread so the save thread works on a fixed view while
        // recording goes on.
        List<RecordedPacket> snapshot = new ArrayList<>(buffer);
        List<RecordedPacket> loginSnapshot = getLoginPackets();
        // Capture position history for the actor recording
        List<PositionSnapshot> positions = getPositionHistory();

        JalraTecMod.LOGGER.info("[JalraTec] Save called. Buffer={}, Login={}, Positions={}, Recording={}, EquipmentPacketId=0x{}",
            buffer.size(), loginSnapshot.size(), positions.size(),
            recording.get(), Integer.toHexString(equipmentPacketId));

        if (snapshot.isEmpty()) {
            // Nothing recorded yet — send an action-bar notification
            client.field_1724.method_7353(class_2561.method_43471("jalratec.status.no_data"), true);
            return;
        }

        // Trims relative to the newest packet rather than to now. With a last stamp of 500000 and
        // a 30000 ms buffer, packets before 470000 are removed.
        long lastTs = snapshot.get(snapshot.size() - 1).timestamp();
        snapshot.removeIf(p -> p.timestamp() < lastTs - JalraTecConfig.INSTANCE.getBufferMs());

        if (snapshot.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43471("jalratec.status.no_data"), true);
            return;
        }

        client.field_1724.method_7353(class_2561.method_43471("jalratec.status.saving"), true);

        // Registry and entity id are read here, before the hand-off, so the save thread does not
        // touch the player.
        class_5455 registryManager = client.field_1724.method_37908().method_30349();
        int selfId = client.field_1724.method_5628();
        Thread saveThread = new Thread(() -> {
            try {
                // clipStartMs is read when the thread runs, not when save was called.
                String filename = McprWriter.write(loginSnapshot, snapshot, client, registryManager, selfId, positions, clipStartMs);

                // Status messages are posted back to the client thread; the null check covers a
                // player who left during the write.
                client.execute(() -> {
                    if (client.field_1724 != null) {
                        client.field_1724.method_7353(class_2561.method_43469("jalratec.status.saved", filename), true);
                    }
                });

                JalraTecMod.LOGGER.info("[JalraTec] Replay saved as {}", filename);
            } catch (IOException e) {
                JalraTecMod.LOGGER.error("[JalraTec] Failed to save replay", e);
                client.execute(() -> {
                    if (client.field_1724 != null) {
                        client.field_1724.method_7353(class_2561.method_43469("jalratec.status.error", e.getMessage()), true);
                    }
                });
            }
        }, "JalraTec-Save");
        // As a daemon thread it will not keep the JVM alive on exit.
        saveThread.setDaemon(true);
        saveThread.start();
    }
}

/*
 * Turns a snapshot of recorded packets into a zipped replay file under replay_recordings in the
 * game directory and returns the generated file name. write trims the play packets and position
 * snapshots to the clip window, starts it at the first kept packet and ends it at the last
 * record written. It then merges teleport and head-look packets, built by PacketBuilder from the
 * snapshots, into the stream. The recording.tmcpr entry is written in a fixed order: login packets
 * at 0 ms, a spawn packet for the local player at 50, an entity-data packet at 55, initial
 * equipment at 60, then the merged clip shifted by 100 ms. Every record is a big-endian int
 * timestamp, an int length and the raw bytes, and a metaData.json entry follows.
 */
package com.jalratec;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5455;

/**
 * Serialises the recorded packet buffer to a ReplayMod-compatible
 * {@code .mcpr} (ZIP) file.
 *
 * <p>File structure inside the archive:
 * <ul>
 *   <li>{@code recording.tmcpr} – binary packet stream</li>
 *   <li>{@code metaData.json}   – replay metadata consumed by ReplayMod</li>
 * </ul>
 *
 * <p>Timestamps within {@code recording.tmcpr} are relative milliseconds
 * from the start of the recording.
 */
public class McprWriter {

    /**
     * The Minecraft protocol version this client targets, as declared in {@link class_155}.
     */
    private static final int PROTOCOL_VERSION = class_155.method_31372();

    /**
     * MCPR file format version (ReplayMod internal constant).
     */
    private static final int FILE_FORMAT_VERSION = 14;

    /**
     * Names have one-second resolution. Two saves in the same second resolve to the same path, and
     * the later one overwrites the earlier.
     */
    private static final DateTimeFormatter FILENAME_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Write the replay to disk.
     *
     * @param loginPackets   S2C login-phase packets captured at session start.
     * @param packets        Snapshot of the current play-phase ring buffer.
     * @param client         Current {@link class_310} instance (for metadata).
     * @return the saved file's name (not full path)
     * @throws IOException if the file cannot be written, or if the clip window contains no packets.
     */
    public static String write(
            List<RecordedPacket> loginPackets, 
            List<RecordedPacket> packets, 
            class_310 client, 
            class_5455 registryManager,
            int selfId,
            List<PacketRecorder.PositionSnapshot> positionHistory,
            long clipStartMs) throws IOException {

        // -- Locate / create the replay_recordings directory --------------------------
        Path recordingsDir = FabricLoader.getInstance()
                .getGameDir()
                .resolve("replay_recordings");
        // Does nothing when the directory already exists, and creates any missing parent
        // directories.
        Files.createDirectories(recordingsDir);

        // -- Build output file name ---------------------------------------------------
        String timestamp = LocalDateTime.now().format(FILENAME_FORMATTER);
        String filename  = "Instant_Replay_" + timestamp + ".mcpr";
        Path   filePath  = recordingsDir.resolve(filename);

        // -- Filter by clip window ----------------------------------------------------
        List<RecordedPacket> windowPackets = packets;
        List<PacketRecorder.PositionSnapshot> windowPositions = positionHistory;

        // A clipStartMs of zero or less disables filtering, and the full buffers are used.
        // Otherwise both lists keep only entries at or after the cut, in their existing order.
        if (clipStartMs > 0) {
            windowPackets = packets.stream()
                    .filter(p -> p.timestamp() >= clipStartMs)
                    .collect(Collectors.toList());
            windowPositions = positionHistory.stream()
                    .filter(p -> p.timestamp() >= clipStartMs)
                    .collect(Collectors.toList());
        }

        // Strict window enforced — no fallback to full history.
        // If the window is empty, fail loudly rather than silently saving garbage.
        if (windowPackets.isEmpty()) {
            // Thrown before the output file is opened, so an empty window leaves no file behind.
            throw new IOException("No packets in clip window — try saving before pausing or resume recording first.");
        }

        // Determine recording start relative to the first packet in the clip
        long startMs = windowPackets.get(0).timestamp();
        // Taken from the first and last entries of the kept packets; the write loop below raises it
        // to the last timestamp written, which includes the 100 ms shift and the injected packets.
        long recordingDuration = windowPackets.get(windowPackets.size() - 1).timestamp() - startMs;

        // -- Server / singleplayer info -----------------------------------------------
        boolean isSingleplayer = client.method_1542();
        String  serverName;
        if (isSingleplayer) {
            // method_1576 and its method_27728 result are each null-checked before method_150 is
            // called. If either is null, the name falls back to "Singleplayer".
            serverName = (client.method_1576() != null && client.method_1576().method_27728() != null)
                    ? client.method_1576().method_27728().method_150()
                    : "Singleplayer";
        } else {
            // Falls back to "Unknown Server" when method_1558 returns null.
            serverName = (client.method_1558() != null)
                    ? client.method_1558().field_3761
                    : "Unknown Server";
        }

        // -- Pre-process Equipment, Movement, Skin & Metadata ---------------------------------
        List<byte[]> syntheticPackets = new ArrayList<>();

        // 1. Initial Equipment (baseline at recording start)
        // A null array means no baseline was captured. The logging inside the loop calls methods
        // on every element, so elements are expected to be non-null.
        class_1799[] initialEquip = PacketRecorder.INSTANCE.getInitialEquipment();
        if (initialEquip != null) {
            JalraTecMod.LOGGER.info("[JalraTec] Equipment packet ID in use: 0x{} (discovered={}) ", 
                Integer.toHexString(PacketRecorder.equipmentPacketId != -1 ? PacketRecorder.equipmentPacketId : PacketBuilder.PACKET_EQUIPMENT),
                PacketRecorder.equipmentPacketId != -1
            );
            for (int i = 0; i < initialEquip.length; i++) {
                var stack = initialEquip[i];
                JalraTecMod.LOGGER.info("[JalraTec] Equipment slot {} = {} (empty={})", 
                    i, stack.method_7909(), stack.method_7960());
                
                // The array index is passed straight through as the wire slot number, so the
                // element order in getInitialEquipment decides which slot each stack is written
                // to.
                byte[] pkt = PacketBuilder.buildSetEquipmentPacket(selfId, i, stack, registryManager);
                // A null result skips only that slot; the remaining slots are still added.
                if (pkt != null) {
                    JalraTecMod.LOGGER.info("[JalraTec]   -> Built {} byte packet for slot {}", pkt.length, i);
                    syntheticPackets.add(pkt);
                } else {
                    JalraTecMod.LOGGER.warn("[JalraTec]   -> buildSetEquipmentPacket returned null for slot {}", i);
                }
            }
        } else {
            JalraTecMod.LOGGER.warn("[JalraTec] No initial equipment captured — equipment state at recording start unknown.");
        }

        // 2. Movement
        List<RecordedPacket> allPackets = buildMergedPacketList(windowPackets, selfId, windowPositions);

        // If any write fails, try-with-resources still closes the zip stream and the file stream,
        // and the exception propagates to the caller.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(filePath))) {
            zos.setLevel(1); // Fast compression

            // -- recording.tmcpr -----------------------------------------------------
            zos.putNextEntry(new ZipEntry("recording.tmcpr"));
            // dos is never closed on its own, because closing it would close zos before
            // metaData.json is added. It only adds big-endian int framing on top of the zip
            // stream.
            DataOutputStream dos = new DataOutputStream(zos);

            // 1. Write S2C login packets
            for (RecordedPacket rp : loginPackets) {
                byte[] data = rp.data();
                // Login packets go through the same drop rule as play packets.
                if (shouldDropPacket(data, "login")) continue;

                // Every login packet gets timestamp 0 so it comes before everything else; its
                // recorded time is ignored.
                dos.writeInt(0);  // relative timestamp 0
                dos.writeInt(data.length);
                dos.write(data);
            }

            // 2. Inject Self-Spawn Packet (The "Spawn you" moment)
            byte[] spawnPkt = PacketBuilder.buildSpawnEntityPacket(client, windowPositions);
            if (spawnPkt != null) {
                // The fixed 50 ms places the spawn after the login data and before the entity-data
                // packet (55) and equipment packets (60) that address the same entity.
                dos.writeInt(50);  // relative timestamp 50ms
                dos.writeInt(spawnPkt.length);
                dos.write(spawnPkt);
                JalraTecMod.LOGGER.info("[JalraTec] Injected Spawn Entity (selfId={}, {} bytes)", selfId, spawnPkt.length);
            } else {
                JalraTecMod.LOGGER.warn("[JalraTec] Spawn packet was null.");
            }

            // Immediate Metadata packet to ensure skin layers are seen right away
            byte[] metaPkt = PacketBuilder.buildEntityDataPacket(client);
            if (metaPkt != null) {
                // Written only when PacketBuilder returns bytes, which requires a discovered
                // entity-data packet ID.
                dos.writeInt(55); // slightly after spawn
                dos.writeInt(metaPkt.length);
                dos.write(metaPkt);
            }

            // 3. Write Initial Equipment state AFTER spawning 
            // (Equipment packets target an entity ID; the client must have spawned the entity first)
            for (byte[] pkt : syntheticPackets) {
                // All equipment packets share one timestamp, so they keep the list's slot order.
                dos.writeInt(60); // shortly after spawn
                dos.writeInt(pkt.length);
                dos.write(pkt);
            }

            // 4. Write the merged clip stream (movement + actions)
            for (RecordedPacket rp : allPackets) {
                byte[] data = rp.data();
                if (shouldDropPacket(data, "play")) continue;

                // Shift timestamp to be relative to the first packet in the window
                int relativeTs = (int) Math.max(0, rp.timestamp() - startMs);
                // Final safety floor: No packet should physically occur before relative ts 100ms
                // to prevent players "snapping" into view when the .mcpr starts.
                relativeTs = Math.max(100, relativeTs + 100); 

                // Worked example: a packet 2500 ms after startMs is written at 2500 + 100 = 2600.
                // A snapshot older than startMs clamps to 0 and is then written at 100. The play
                // stream therefore starts at 100, after every packet written above.
                dos.writeInt(relativeTs);
                dos.writeInt(data.length);
                dos.write(data);
                recordingDuration = Math.max(recordingDuration, relativeTs);
            }

            // Flushed before closeEntry so every framed byte is counted inside recording.tmcpr.
            dos.flush();
            zos.closeEntry();

            // -- metaData.json -------------------------------------------------------
            zos.putNextEntry(new ZipEntry("metaData.json"));
            // Built only after the packet entry is closed, and written as its own entry in UTF-8.
            String metaData = buildMetadata(isSingleplayer, serverName, recordingDuration, selfId, client);
            zos.write(metaData.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }

        return filename;
    }

    // -- Helpers ------------------------------------------------------------------------

    /**
     * Packets to drop during serialization.
     */
    private static boolean shouldDropPacket(byte[] data, String stage) {
        // Empty payloads are dropped outright because they carry no packet ID to read.
        if (data.length == 0) return true;
        
        // Peek at Packet ID (VarInt)
        int packetId = readVarInt(data);
        
        // Drop every packet with ID 0
        if (packetId == 0x00) return true;
        
        // Every other ID is kept, including IDs that take several bytes.
        return false;
    }

    /** Raw VarInt reader for packet ID discovery. */
    private static int readVarInt(byte[] data) {
        // Decodes the leading VarInt of the array. The bytes 0x85 0x01 give 5 | (1 << 7) = 133,
        // and a single byte below 0x80 is returned as it is.
        int value = 0;
        int shift = 0;
        for (byte b : data) {
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            shift += 7;
            // Stops after five bytes (35 bits). If no byte without the high bit has appeared by
            // then, the bits gathered so far are returned, as they are for an array that ends
            // mid-value.
            if (shift >= 35) break;
        }
        return value;
    }

    private static List<RecordedPacket> buildMergedPacketList(
            List<RecordedPacket> s2cPackets,
            int selfEntityId,
            List<PacketRecorder.PositionSnapshot> positionHistory
    ) {
        // Copies into a new list, so the caller's window list is neither reordered nor extended.
        List<RecordedPacket> merged = new ArrayList<>(s2cPackets);
        // -1 marks an unknown self ID. In that case the recorded packets are returned unsorted, in
        // the order given.
        if (selfEntityId == -1) {
            JalraTecMod.LOGGER.warn("[JalraTec] selfId=-1, skipping movement.");
            return merged;
        }

        int injectedCount = 0;
        for (PacketRecorder.PositionSnapshot snap : positionHistory) {
            // Inject Position
            byte[] tpPkt = PacketBuilder.buildTeleportFromSnapshot(snap, selfEntityId);
            if (tpPkt != null) {
                merged.add(new RecordedPacket(snap.timestamp(), tpPkt));
                injectedCount++;
            }

            // Inject Head Look as a separate packet
            byte[] headPkt = PacketBuilder.buildHeadLookPacket(snap, selfEntityId);
            if (headPkt != null) {
                merged.add(new RecordedPacket(snap.timestamp(), headPkt));
            }
        }

        JalraTecMod.LOGGER.info("[JalraTec] Converted {}/{} position snapshots to teleport packets.", injectedCount, positionHistory.size());
        // List.sort is stable, so at equal timestamps the recorded packets stay ahead of the
        // injected ones, and each teleport stays ahead of its head look.
        merged.sort(Comparator.comparingLong(pkt -> pkt.timestamp()));
        return merged;
    }

    /**
     * Build the {@code metaData.json} content expected by ReplayMod.
     */
    private static String buildMetadata(boolean singleplayer, String serverName,
                                         long durationMs, int selfEntityId, class_310 client) {
        JsonObject meta = new JsonObject();
        meta.addProperty("singleplayer", singleplayer);
        meta.addProperty("serverName", serverName);
        meta.addProperty("customServerName", serverName);
        // The timestamp of the last record written to the stream.
        meta.addProperty("duration", durationMs);
        // Wall-clock save time in epoch milliseconds, not the time the recording started.
        meta.addProperty("date", System.currentTimeMillis());
        // A fixed string, unlike PROTOCOL_VERSION below, which is read from class_155 at runtime.
        meta.addProperty("mcversion", "1.21");
        meta.addProperty("fileFormat", "MCPR");
        meta.addProperty("fileFormatVersion", FILE_FORMAT_VERSION);
        meta.addProperty("protocol", PROTOCOL_VERSION);
        meta.addProperty("generator", "JalraTec");
        // The same ID used for the injected teleports, head looks and equipment packets.
        meta.addProperty("selfId", selfEntityId);

        JsonArray players = new JsonArray();
        // Adds the method_5667 UUID of field_1724 when it is present; otherwise the array stays
        // empty.
        if (client.field_1724 != null) {
            players.add(client.field_1724.method_5667().toString());
        }
        meta.add("players", players);

        // A new pretty-printing Gson is created on every call.
        return new GsonBuilder().setPrettyPrinting().create().toJson(meta);
    }
}

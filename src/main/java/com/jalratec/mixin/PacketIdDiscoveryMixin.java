package com.jalratec.mixin;

import com.jalratec.JalraTecMod;
import com.jalratec.PacketRecorder;
import com.jalratec.RawPacketRecorder;

import net.minecraft.class_2616;
import net.minecraft.class_2673;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2777;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Discovers the packet IDs for the current Minecraft protocol version
 * by hooking the client's packet handlers. When a known packet arrives,
 * the leading varint of {@link RawPacketRecorder#lastSeenBytes} gives its ID.
 *
 * The captured IDs are stored in the PacketRecorder.*PacketId fields.
 */
@Mixin(class_634.class)
public class PacketIdDiscoveryMixin {

    /**
     * Hook on EntityAnimation — sets animationPacketId.
     */
    @Inject(method = "method_11160", at = @At("HEAD"))
    private void onEntityAnimation(class_2616 packet, CallbackInfo ci) {
        // Each ID is learned once; -1 means not yet found, and later packets return here at once.
        if (PacketRecorder.animationPacketId != -1)
            return;
        int id = readVarIntFromLastPacket();
        // Only IDs in 1..511 are accepted; -1 from empty bytes and zero are rejected, leaving the
        // field at -1 so a later packet can try again.
        if (id > 0 && id < 512) {
            PacketRecorder.animationPacketId = id;
            JalraTecMod.LOGGER.info("[JalraTec] Animation packet ID: 0x{}", Integer.toHexString(id));
        }
    }

    /**
     * Hook on WorldEvent — sets worldEventPacketId.
     */
    @Inject(method = "method_11098", at = @At("HEAD"))
    private void onWorldEvent(class_2673 packet, CallbackInfo ci) {
        if (PacketRecorder.worldEventPacketId != -1)
            return;
        int id = readVarIntFromLastPacket();
        if (id > 0 && id < 512) {
            PacketRecorder.worldEventPacketId = id;
            JalraTecMod.LOGGER.info("[JalraTec] WorldEvent packet ID: 0x{}", Integer.toHexString(id));
        }
    }

    /**
     * Hook on EntityTeleport — sets teleportPacketId.
     */
    @Inject(method = "method_11086", at = @At("HEAD"))
    private void onEntityPosition(class_2777 packet, CallbackInfo ci) {
        if (PacketRecorder.teleportPacketId != -1)
            return;
        int id = readVarIntFromLastPacket();
        if (id > 0 && id < 512) {
            PacketRecorder.teleportPacketId = id;
            JalraTecMod.LOGGER.info("[JalraTec] Teleport packet ID: 0x{}", Integer.toHexString(id));
        }
    }

    /**
     * Hook on EntityHeadLook — sets headLookPacketId.
     */
    @Inject(method = "method_11139", at = @At("HEAD"))
    private void onEntitySetHeadYaw(class_2726 packet, CallbackInfo ci) {
        if (PacketRecorder.headLookPacketId != -1)
            return;
        // Head look packets are short, so more than 8 bytes suggests lastSeenBytes holds a
        // different packet; the field stays -1 and a later packet retries.
        byte[] bytes = RawPacketRecorder.lastSeenBytes;
        // Guard: skip if bytes are empty or seem to be stale (longer than 8 bytes
        // is treated as not belonging to a head look packet)
        if (bytes == null || bytes.length == 0)
            return;
        if (bytes.length > 8) {
            JalraTecMod.LOGGER.warn(
                    "[JalraTec] Head yaw discovery skipped — lastSeenBytes is {} bytes (stale). Will retry.",
                    bytes.length);
            return;
        }
        int id = readVarIntFromLastPacket();
        if (id > 0 && id < 512) {
            PacketRecorder.headLookPacketId = id;
            JalraTecMod.LOGGER.info("[JalraTec] HeadLook packet ID: 0x{}", Integer.toHexString(id));
        }
    }

    /**
     * Hook on EntityTrackerUpdate — sets entityDataPacketId.
     */
    @Inject(method = "method_11093", at = @At("HEAD"))
    private void onEntityDataPacket(class_2739 packet, CallbackInfo ci) {
        if (PacketRecorder.entityDataPacketId != -1)
            return;
        byte[] bytes = RawPacketRecorder.lastSeenBytes;
        // Guard: skip if bytes are empty or seem stale (shorter than 6 bytes is
        // treated as not belonging to an entity data packet)
        if (bytes == null || bytes.length == 0)
            return;
        // Entity data packets carry at least an id and metadata, so fewer than 6 bytes is taken as
        // some other packet's bytes and the discovery is retried later.
        if (bytes.length < 6) {
            JalraTecMod.LOGGER.warn(
                    "[JalraTec] EntityData discovery skipped — lastSeenBytes is {} bytes (stale). Will retry.",
                    bytes.length);
            return;
        }
        int id = readVarIntFromLastPacket();
        if (id > 0 && id < 512) {
            PacketRecorder.entityDataPacketId = id;
            JalraTecMod.LOGGER.info("[JalraTec] EntityData packet ID: 0x{}", Integer.toHexString(id));
        }
    }

    /**
     * Reads a varint from the captured raw packet bytes.
     * The packet ID is the first varint in the wire format.
     */
    private static int readVarIntFromLastPacket() {
        // Returns -1 for null or empty bytes, which callers reject through their range check.
        byte[] bytes = RawPacketRecorder.lastSeenBytes;
        if (bytes == null || bytes.length == 0)
            return -1;
        int result = 0;
        int shift = 0;
        for (byte b : bytes) {
            // Each byte adds 7 low bits, least significant group first; for example 0x81 0x01
            // decodes to 1 + (1 << 7) = 129.
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0)
                break;
            shift += 7;
            // A varint int is at most 5 bytes, so decoding stops after 35 bits even if the
            // continuation bit is still set.
            if (shift >= 35)
                break;
        }
        return result;
    }
}

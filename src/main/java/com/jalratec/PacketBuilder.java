/*
 * Encodes single clientbound play packets as raw byte arrays that can be spliced into a recording
 * stream. Each builder writes a VarInt packet ID and then its fields into an unpooled Netty
 * buffer, copies the readable bytes into a new array, and releases the buffer in a finally block
 * after the copy is taken. Packet IDs come from the PacketRecorder fields when they are set (not
 * -1). The equipment, teleport, world-event and animation builders fall back to constants, while the
 * head-look and entity-data builders return null until their ID is known. Angles are packed into
 * one byte each, and positions are written as full doubles.
 */
package com.jalratec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

public class PacketBuilder {

    /**
     * Fixed IDs written as the leading VarInt. The spawn builder always uses its own; the equipment,
     * teleport, world-event and animation builders fall back to theirs while PacketRecorder has
     * found none.
     */
    private static final int PACKET_ADD_ENTITY = 0x01;
    private static final int PACKET_ENTITY_DATA = 0x53;
    private static final int PACKET_ANIMATION = 0x03;
    private static final int PACKET_WORLD_EVENT = 0x28;
    static final int PACKET_EQUIPMENT = 0x5B;
    private static final int PACKET_TELEPORT_ENTITY = 0x6C;

    /**
     * Build an Add Entity packet (ID: 0x01) for the player's character.
     *
     * The entity is spawned at the first snapshot inside the clip window so
     * subsequent move packets look correct; without history the save-time
     * position is used.
     */
    public static byte[] buildSpawnEntityPacket(class_310 client, List<PacketRecorder.PositionSnapshot> positionHistory) {
        // Returns null when field_1724 is null, and write then leaves out the spawn packet.
        if (client.field_1724 == null) return null;

        double x, y, z;
        float yaw, pitch;

        // Uses the first snapshot of the already-filtered window, so the spawn starts where the
        // clip's first injected teleport puts the player.
        if (!positionHistory.isEmpty()) {
            PacketRecorder.PositionSnapshot first = positionHistory.get(0);
            x = first.x();
            y = first.y();
            z = first.z();
            yaw = first.yaw();
            pitch = first.pitch();
            JalraTecMod.LOGGER.info("[JalraTec] Spawn position from first snapshot: {},{},{}", x, y, z);
        } else {
            // Fallback: use current player position if no history
            x = client.field_1724.method_23317();
            y = client.field_1724.method_23318();
            z = client.field_1724.method_23321();
            yaw = client.field_1724.method_36454();
            pitch = client.field_1724.method_36455();
            JalraTecMod.LOGGER.warn("[JalraTec] No position history — spawning at save-time position.");
        }

        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, PACKET_ADD_ENTITY);
            writeVarInt(buf, client.field_1724.method_5628());
            // The UUID is written as two big-endian longs, most significant half first.
            buf.writeLong(client.field_1724.method_5667().getMostSignificantBits());
            buf.writeLong(client.field_1724.method_5667().getLeastSignificantBits());

            // The entity type is sent as its numeric registry ID, looked up at runtime rather than
            // taken from a constant.
            int playerTypeId = class_7923.field_41177.method_10206(class_1299.field_6097);
            writeVarInt(buf, playerTypeId);

            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);

            // Three angle bytes in the order pitch, yaw, then the value from method_5791.
            buf.writeByte(angleToByte(pitch));
            buf.writeByte(angleToByte(yaw));
            buf.writeByte(angleToByte(client.field_1724.method_5791()));

            writeVarInt(buf, 0); // Entity data 0
            // Velocity 0
            buf.writeShort(0);
            buf.writeShort(0);
            buf.writeShort(0);

            // The readable bytes are copied out before the finally block releases the buffer, so
            // the returned array does not depend on it.
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    /**
     * Build a Set Entity Equipment packet (ID: 0x5B) for a single slot.
     */
    public static byte[] buildSetEquipmentPacket(int entityId, int packetSlot, class_1799 stack, class_5455 registryManager) {
        // A null stack yields null, but an empty stack still produces a packet whose item part is
        // a single 0 byte.
        if (stack == null) return null;
        int packetId = PacketRecorder.equipmentPacketId != -1 ? PacketRecorder.equipmentPacketId : PACKET_EQUIPMENT;
        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, packetId);
            writeVarInt(buf, entityId);
            
            // The mask keeps the slot in 0..127 with the top bit clear, so 5 stays 0x05. Exactly
            // one slot and item pair follows.
            buf.writeByte(packetSlot & 0x7F);

            writeItemStack(buf, stack, registryManager);
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    //entity teleport
    public static byte[] buildTeleportFromSnapshot(PacketRecorder.PositionSnapshot snapshot, int entityId) {
        
        // Prefers the discovered ID; -1 means none was found and selects PACKET_TELEPORT_ENTITY.
        int pId = PacketRecorder.teleportPacketId != -1 ? PacketRecorder.teleportPacketId : PACKET_TELEPORT_ENTITY;
        
        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, pId);
            writeVarInt(buf, entityId);
            
            // Position as full doubles
            buf.writeDouble(snapshot.x());
            buf.writeDouble(snapshot.y());
            buf.writeDouble(snapshot.z());
            
            buf.writeByte(angleToByte(snapshot.yaw()));
            buf.writeByte(angleToByte(snapshot.pitch()));
            buf.writeBoolean(false); // on ground
            
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } catch (Exception e) {
            // Any failure becomes null, which buildMergedPacketList skips without counting it.
            JalraTecMod.LOGGER.warn("[JalraTec] Failed to build teleport", e);
            return null;
        } finally {
            buf.release();
        }
    }

    /** World event 2001 (block break effect). */
    public static byte[] buildBlockBreakEffectPacket(class_2338 pos, int blockState) {
        // Uses the same discovered-or-fallback pattern. The layout is an int event type of 2001,
        // the position packed into a long by method_10063, an int block state and a false flag.
        int pId = PacketRecorder.worldEventPacketId != -1 ? PacketRecorder.worldEventPacketId : PACKET_WORLD_EVENT;
        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, pId);
            buf.writeInt(2001); // type: break block
            buf.writeLong(pos.method_10063());
            buf.writeInt(blockState);
            buf.writeBoolean(false); // global
            
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    public static byte[] buildSwingAnimationPacket(int entityId, int animationId) {
        // Layout: the ID, the entity ID as a VarInt, then animationId as one byte, of which only
        // the low 8 bits are kept.
        int pId = PacketRecorder.animationPacketId != -1 ? PacketRecorder.animationPacketId : PACKET_ANIMATION;
        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, pId);
            writeVarInt(buf, entityId);
            buf.writeByte(animationId);
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    public static byte[] buildHeadLookPacket(PacketRecorder.PositionSnapshot snapshot, int entityId) {
        int pId = PacketRecorder.headLookPacketId;
        // There is no fallback here. Without a discovered ID the head look is skipped, and only
        // the teleport's angle bytes carry the facing.
        if (pId == -1) return null;
        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, pId);
            writeVarInt(buf, entityId);
            // Only yaw is written; pitch travels in the teleport packet built from the same
            // snapshot.
            buf.writeByte(angleToByte(snapshot.yaw()));
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    private static void writeItemStack(ByteBuf buf, class_1799 stack, class_5455 registryManager) {
        // Null and empty stacks both become one zero byte. Anything else is encoded through
        // field_48349, which needs a class_9129 that wraps the buffer together with
        // registryManager.
        if (stack == null || stack.method_7960()) {
            // Empty items are sent as a single 0x00 byte (VarInt count)
            buf.writeByte(0);
        } else {
            // The item codec needs a registry-aware buffer
            var registryBuf = new class_9129(buf, registryManager);
            class_1799.field_48349.encode(registryBuf, stack);
        }
    }

    public static byte[] buildEntityDataPacket(class_310 client) {
        if (client.field_1724 == null) return null;
        int pId = PacketRecorder.entityDataPacketId;
        if (pId == -1) {
            JalraTecMod.LOGGER.warn("[JalraTec] EntityData packet ID not yet discovered — skin layers will be skipped.");
            return null;
        }

        // Calculate current skin parts bitmask
        int mask = 0;
        // Example: if two parts pass the method_32594 check and report 1 and 4 from method_7430,
        // the mask becomes 1 | 4 = 5. Parts that fail the check add nothing.
        for (class_1664 part : class_1664.values()) {
            if (client.field_1690.method_32594(part)) {
                mask |= part.method_7430();
            }
        }

        ByteBuf buf = Unpooled.buffer();
        try {
            writeVarInt(buf, pId);
            writeVarInt(buf, client.field_1724.method_5628());
            
            // Entity Data is a series of [index, type, value]
            // Index 17 is the Player Model Customization bitmask
            buf.writeByte(17); 
            // Only one entry is written, and the mask goes out as a single byte, before the 0xFF
            // terminator.
            writeVarInt(buf, 0); // Type 0 = Byte
            buf.writeByte(mask);
            
            // Terminator
            buf.writeByte(0xFF);
            
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    private static int angleToByte(float angle) {
        // Scales 360 degrees to 256 steps and truncates toward zero. 90 gives 64, 180 gives 128,
        // and -90 gives -64, which writeByte stores as 0xC0. 360 gives 256, whose low byte is 0.
        return (int) (angle * 256f / 360f);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        // Writes 7 bits at a time, low bits first, with the high bit set when more bytes follow,
        // so 300 becomes 0xAC 0x02. The unsigned shift makes negative values end after five bytes
        // instead of looping forever.
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        // Reverses writeVarInt, so 0xAC 0x02 reads back as 300. It keeps reading until a byte
        // without the high bit appears, with no length limit, and masks each signed byte before
        // shifting it.
        int value = 0;
        int size = 0;
        int b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << (size++ * 7);
        } while ((b & 0x80) != 0);
        return value;
    }
}

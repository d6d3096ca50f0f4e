package com.jalratec.mixin;

import com.jalratec.PacketBuilder;
import com.jalratec.PacketRecorder;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Detects equipment changes by comparing the player's equipment every tick against
 * the last-known snapshot, once the initial equipment has been captured.
 * Only records a packet when something actually changes.
 */
@Mixin(class_746.class)
public class EquipmentTickMixin {

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!PacketRecorder.INSTANCE.isRecording()) return;
        // Change tracking starts only after InventorySyncMixin captures the initial snapshot, so
        // early ticks cannot emit packets against an empty baseline.
        if (PacketRecorder.INSTANCE.getInitialEquipment() == null) return;

        class_746 player = (class_746)(Object) this;
        class_5455 reg = player.method_37908().method_30349();
        class_1799[] known = PacketRecorder.INSTANCE.getKnownEquipment();

        // Order must match knownEquipment array: [mainhand, offhand, feet, legs, chest, head]
        checkSlot(player, class_1304.field_6173, 0, known, reg);
        checkSlot(player, class_1304.field_6171, 1, known, reg);
        checkSlot(player, class_1304.field_6166, 2, known, reg);
        checkSlot(player, class_1304.field_6172, 3, known, reg);
        checkSlot(player, class_1304.field_6174, 4, known, reg);
        checkSlot(player, class_1304.field_6169, 5, known, reg);
    }

    /**
     * packetSlot is both the knownEquipment index and the slot number sent in the equipment
     * packet.
     */
    private static void checkSlot(class_746 player, class_1304 equipSlot,
                                   int packetSlot, class_1799[] known, class_5455 reg) {
        class_1799 current = player.method_6118(equipSlot);
        class_1799 prev = known[packetSlot];

        // Seed baseline on the first tick
        if (prev == null) {
            // A copy is stored so later in-place changes to the live stack still register as a
            // difference.
            known[packetSlot] = current.method_7972();
            return;
        }

        // Compares item, count and components, so count-only changes (eating, stacking) count as a
        // change.
        if (class_1799.method_7973(prev, current)) return;  // no change → no packet
        known[packetSlot] = current.method_7972();

        byte[] packet = PacketBuilder.buildSetEquipmentPacket(
            player.method_5628(), packetSlot, current, reg);
        if (packet != null) {
            PacketRecorder.INSTANCE.recordSyntheticPacket(packet);
        }
    }
}

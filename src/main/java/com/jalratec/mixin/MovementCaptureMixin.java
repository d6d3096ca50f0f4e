package com.jalratec.mixin;

import com.jalratec.PacketBuilder;
import com.jalratec.PacketRecorder;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2828;
import net.minecraft.class_2868;
import net.minecraft.class_2879;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_7648;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records player movement, hand swings, and slot changes from outgoing C2S
 * packets.
 * Converts them to synthetic S2C packets for replay playback.
 */
@Mixin(class_2535.class)
public class MovementCaptureMixin {

    /**
     * Runs at the head of every outgoing send, before the packet is written, so it sees each move,
     * swing and slot packet the client sends, whether or not the send later succeeds.
     */
    @Inject(method = "method_10752(Lnet/minecraft/class_2596;Lnet/minecraft/class_7648;)V",
            at = @At("HEAD"))
    private void onSend(class_2596<?> packet, class_7648 callbacks, CallbackInfo ci) {
        // Cheap early exit so packets sent while not recording cost only this check.
        if (!PacketRecorder.INSTANCE.isRecording())
            return;

        if (packet instanceof class_2828.class_2830 movePacket) {
            // Full move packet — position + rotation
            // The 0.0 arguments are fallbacks returned when the packet lacks that field; a full
            // move packet carries all five.
            PacketRecorder.INSTANCE.recordPosition(
                    movePacket.method_12269(0.0), movePacket.method_12268(0.0), movePacket.method_12274(0.0),
                    movePacket.method_12271(0.0f), movePacket.method_12270(0.0f));
        } else if (packet instanceof class_2828.class_2829 posPacket) {
            // Position only, no rotation
            // NaN marks yaw and pitch as absent, so the recorder can tell a position-only update
            // from a real rotation of zero.
            PacketRecorder.INSTANCE.recordPosition(
                    posPacket.method_12269(0.0), posPacket.method_12268(0.0), posPacket.method_12274(0.0),
                    Float.NaN, Float.NaN);
        } else if (packet instanceof class_2828.class_2831 lookPacket) {
            // Rotation only
            PacketRecorder.INSTANCE.recordRotation(
                    lookPacket.method_12271(0.0f), lookPacket.method_12270(0.0f));
        } else if (packet instanceof class_2879 swingPacket) {
            // Hand swing — record as EntityAnimation
            class_310 mc = class_310.method_1551();
            // The player can be null while joining or leaving a world; with no entity there is no
            // id for the synthetic packet.
            if (mc.field_1724 != null) {
                // 0 = main swing, 3 = off-hand swing
                int animType = swingPacket.method_12512() == class_1268.field_5808 ? 0 : 3;
                byte[] synth = PacketBuilder
                        .buildSwingAnimationPacket(mc.field_1724.method_5628(), animType);
                // A null result means the builder could not produce bytes, so nothing is recorded.
                if (synth != null)
                    PacketRecorder.INSTANCE.recordSyntheticPacket(synth);
            }
        } else if (packet instanceof class_2868 slotPacket) {
            // Held slot change — record new item in hand
            // The inventory is read later on the client thread, so the slot number is captured now
            // and the entity is fetched again inside the task.
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                int newSlot = slotPacket.method_12442();
                // Read the inventory later on the client thread
                mc.execute(() -> {
                    // By the time the task runs, the player may be gone or recording may have
                    // stopped, so both are checked again.
                    if (mc.field_1724 == null || !PacketRecorder.INSTANCE.isRecording())
                        return;
                    // Inventory: 0-8 is hotbar.
                    class_1799 mainHand = mc.field_1724.method_31548().field_7547.get(newSlot);
                    // An empty hand is skipped, so switching to an empty slot records no equipment
                    // change.
                    if (mainHand != null && !mainHand.method_7960()) {
                        class_5455 regs = mc.field_1724.method_37908().method_30349();
                        // Slot 0 is mainhand for equipment packet
                        byte[] synth = PacketBuilder.buildSetEquipmentPacket(
                                mc.field_1724.method_5628(), 0, mainHand, regs);
                        if (synth != null)
                            PacketRecorder.INSTANCE.recordSyntheticPacket(synth);
                    }
                });
            }
        }
    }
}

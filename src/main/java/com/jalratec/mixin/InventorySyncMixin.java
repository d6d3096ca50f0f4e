package com.jalratec.mixin;

import com.jalratec.JalraTecMod;
import com.jalratec.PacketRecorder;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2649;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the client's view of the inventory sync packet ONCE after joining
 * to capture the player's initial visible equipment and hotbar.
 */
@Mixin(class_634.class)
public class InventorySyncMixin {

    @Inject(
        method = "method_11153",
        at = @At("HEAD")
    )
    private void onInventory(class_2649 packet, CallbackInfo ci) {
        // Window 0 is the player's own inventory; container windows use other IDs.
        if (packet.method_11440() != 0) return;                      // player inventory only
        if (!PacketRecorder.INSTANCE.isRecording()) return;
        // Only the first sync after startRecording() is captured; later syncs are ignored until
        // the snapshot is reset.
        if (PacketRecorder.INSTANCE.getInitialEquipment() != null) return; // already captured

        List<class_1799> contents = packet.method_11441();
        // The player window has 46 slots (0-45), so smaller lists would make index 45 fail.
        if (contents.size() < 46) return;                      // guard for partial packets

        // Indices 5-8 are armor (head→boots), 45 is offhand.
        // Store copies: [mainhand, offhand, feet, legs, chest, head]
        // NOTE: mainhand is seeded here as EMPTY and filled in below on the client thread
        // once the selected hotbar slot is known.
        class_1799[] stacks = new class_1799[6];
        stacks[0] = class_1799.field_8037.method_7972();       // mainhand — filled in below
        stacks[1] = contents.get(45).method_7972();           // offhand
        stacks[2] = contents.get(8).method_7972();            // boots
        stacks[3] = contents.get(7).method_7972();            // leggings
        stacks[4] = contents.get(6).method_7972();            // chestplate
        stacks[5] = contents.get(5).method_7972();            // helmet
        PacketRecorder.INSTANCE.recordInitialEquipment(stacks);

        // Capture the full 9-slot player hotbar (indices 36-44 = hotbar slots 0-8)
        class_1799[] hotbar = new class_1799[9];
        for (int i = 0; i < 9; i++) {
            hotbar[i] = contents.get(36 + i).method_7972();
        }
        // The player's selected slot must be read on the client thread.
        class_310 client = class_310.method_1551();
        // The packet handler may run off the client thread; reading the selected slot and filling
        // mainhand are deferred, so for a short time eq[0] is still empty.
        client.execute(() -> {
            int sel = (client.field_1724 != null)
                ? client.field_1724.method_31548().field_7545 : 0;
            PacketRecorder.INSTANCE.recordInitialHotbar(hotbar, sel);
            // Update the mainhand entry to the hotbar item they're holding
            class_1799[] eq = PacketRecorder.INSTANCE.getInitialEquipment();
            // sel is expected in 0-8; it indexes the 9-entry hotbar copy, and a missing player
            // falls back to slot 0.
            if (eq != null) eq[0] = hotbar[sel].method_7972();
            JalraTecMod.LOGGER.info(
                "[JalraTec] Captured initial equipment: head={}, chest={}, legs={}, feet={}, mainhand={} (hotbarSlot={}), offhand={}",
                eq != null ? eq[5].method_7909() : "?", eq != null ? eq[4].method_7909() : "?",
                eq != null ? eq[3].method_7909() : "?", eq != null ? eq[2].method_7909() : "?",
                eq != null ? eq[0].method_7909() : "?", sel,
                eq != null ? eq[1].method_7909() : "?");
        });
    }
}

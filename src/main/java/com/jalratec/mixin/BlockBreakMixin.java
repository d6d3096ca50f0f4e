package com.jalratec.mixin;

import com.jalratec.PacketBuilder;
import com.jalratec.PacketRecorder;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the client-side block break at HEAD.
 * We build the packet BEFORE the block is destroyed so we can capture the state.
 */
@Mixin(class_636.class)
public class BlockBreakMixin {

    @Inject(method = "method_2899", at = @At("HEAD"))
    private void onBreakBlock(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!PacketRecorder.INSTANCE.isRecording()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        // Capture block state BEFORE it's destroyed
        class_2680 state = client.field_1687.method_8320(pos);
        // Air yields no break effect, so nothing is recorded.
        if (state.method_26215()) return;

        // Raw state ID used by the block-break effect packet
        int rawStateId = class_2248.method_9507(state);

        byte[] pkt = PacketBuilder.buildBlockBreakEffectPacket(pos, rawStateId);
        if (pkt != null) PacketRecorder.INSTANCE.recordSyntheticPacket(pkt);
    }
}

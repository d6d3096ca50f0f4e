package com.jalratec.mixin;

import com.jalratec.JalraTecMod;
import com.jalratec.PacketRecorder;
import com.jalratec.RawPacketRecorder;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_8762;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects RawPacketRecorder into the Netty pipeline after the static handler setup
 * has run, and removes it again when the channel closes.
 */
@Mixin(class_2535.class)
public abstract class ClientConnectionMixin {

    @Shadow private Channel field_11651;

    /**
     * Runs at RETURN of the static pipeline builder, so handlers added there
     * are already present in the pipeline.
     */
    @Inject(
        method = "method_48311",
        at = @At("RETURN")
    )
    private static void onAddHandlers(ChannelPipeline pipeline, class_2598 side, boolean local,
                                      class_8762 packetSizeLogger, CallbackInfo ci) {
        // Only attach recorder on the inbound (CLIENTBOUND) side
        if (side != class_2598.field_11942) return;

        // A new connection starts a fresh recording
        PacketRecorder.INSTANCE.startRecording();

        JalraTecMod.LOGGER.info("[JalraTec] Pipeline on connect: " + pipeline.names());

        // Prefer injection right before 'decoder'; otherwise fall back to after the frame splitter.
        if (pipeline.get(DECODER_KEY) != null && pipeline.get(RAW_RECORDER_KEY) == null) {
            try {
                pipeline.addBefore(DECODER_KEY, RAW_RECORDER_KEY, new RawPacketRecorder());
                JalraTecMod.LOGGER.info("[JalraTec] Inbound recorder injected before 'decoder'.");
            } catch (Exception e) {
                JalraTecMod.LOGGER.error("[JalraTec] Failed to inject inbound recorder", e);
            }
        } else if (pipeline.get(RAW_RECORDER_KEY) == null) {
            // Only the first name containing "splitter" is used; if none exists, no recorder is
            // attached.
            for (String name : pipeline.names()) {
                if (name.toLowerCase().contains("splitter")) {
                    try {
                        pipeline.addAfter(name, RAW_RECORDER_KEY, new RawPacketRecorder());
                        JalraTecMod.LOGGER.info("[JalraTec] Inbound recorder injected after '{}'.", name);
                    } catch (Exception e) {
                        JalraTecMod.LOGGER.error("[JalraTec] Failed to inject inbound recorder (fallback)", e);
                    }
                    return;
                }
            }
        }
    }

    // Pipeline handler names
    private static final String RAW_RECORDER_KEY = "jalratec_raw_recorder";
    private static final String DECODER_KEY      = "decoder";

    /**
     * After compression setup, re-inserts the recorder before 'decoder', so it sits after the
     * decompressor and records whole frames.
     */
    @Inject(
        method = "method_10760",
        at = @At("RETURN")
    )
    private void onSetCompressionThreshold(int threshold, boolean validate, CallbackInfo ci) {
        if (!PacketRecorder.INSTANCE.isRecording()) return;
        if (this.field_11651 == null) return;

        ChannelPipeline pipeline = this.field_11651.pipeline();

        // Remove any stale recorder first so we never end up with two.
        if (pipeline.get(RAW_RECORDER_KEY) != null) {
            pipeline.remove(RAW_RECORDER_KEY);
        }
        if (pipeline.get(DECODER_KEY) != null) {
            pipeline.addBefore(DECODER_KEY, RAW_RECORDER_KEY, new RawPacketRecorder());
            JalraTecMod.LOGGER.info("[JalraTec] Re-inserted inbound recorder after compression setup. Pipeline: " + pipeline.names());
        }
    }

    @Inject(
        method = "channelInactive",
        at = @At("HEAD")
    )
    private void onChannelInactive(CallbackInfo ci) {
        // Stop first so no late frame is recorded into buffers that are about to be cleared.
        PacketRecorder.INSTANCE.stopRecording();
        PacketRecorder.INSTANCE.clearSavedLoginPackets();

        if (this.field_11651 != null && this.field_11651.pipeline().get(RAW_RECORDER_KEY) != null) {
            this.field_11651.pipeline().remove(RAW_RECORDER_KEY);
        }
    }
}

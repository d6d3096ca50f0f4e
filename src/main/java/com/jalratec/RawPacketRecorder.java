package com.jalratec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Inbound Netty pipeline handler: receives raw Minecraft packet frames as ByteBufs
 * and, while recording, clones the bytes and records them.
 */
public class RawPacketRecorder extends ChannelInboundHandlerAdapter {

    // Last raw frame seen while recording
    public static volatile byte[] lastSeenBytes = null;

    /**
     * Runs on the Netty event loop for every inbound frame; must stay cheap and never swallow the
     * message.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof ByteBuf buf) {
            int bytes = buf.readableBytes();
            if (bytes > 0 && PacketRecorder.INSTANCE.isRecording()) {
                byte[] data = new byte[bytes];
                // Clone without touching the ByteBuf reader index
                buf.getBytes(buf.readerIndex(), data);
                lastSeenBytes = data;
                if (bytes == 1 && data[0] == 0) {
                    // Early return would skip the final forward, so the zero-byte frame is passed
                    // on here explicitly.
                    super.channelRead(ctx, msg);
                    return;
                }
                PacketRecorder.INSTANCE.recordPacket(data);
            }
        } else {
            // Log unexpected message types
            JalraTecMod.LOGGER.warn("[JalraTec] Unexpected non-ByteBuf message in pipeline: {}",
                msg.getClass().getName());
        }
        // ALWAYS forward — never consume the message
        super.channelRead(ctx, msg);
    }
}

/*
 * Stand-in for Minecraft 1.21: ClientConnection, the "packet_handler" at the end of the pipeline that
 * method_48311 builds: "splitter" (VarInt length-prefixed frames), "decoder" (VarInt id, then the
 * packet), and after method_10760 a "decompress" (VarInt data length, zlib when not 0) after the splitter.
 * Stand-in ids: 0x03 animation, 0x13 inventory, 0x28 world event, 0x48 head look, 0x58 entity data,
 * 0x70 entity position; other ids pass as packets that nothing handles.
 */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class class_2535 extends SimpleChannelInboundHandler<class_2596<?>> {
    private Channel field_11651;
    private final class_634 packetListener;

    public class_2535(class_634 packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Ignores side, local and the logger and adds only the inbound splitter and decoder, where
     * Minecraft also adds the outbound prepender and encoder.
     */
    public static void method_48311(ChannelPipeline pipeline, class_2598 side, boolean local, class_8762 packetSizeLogger) {
        pipeline.addLast("splitter", new Splitter());
        pipeline.addLast("decoder", new Decoder());
    }

    /**
     * Ignores both arguments: a negative threshold still adds the decompressor, where Minecraft
     * removes compression, and no outbound compressor is ever added.
     */
    public void method_10760(int threshold, boolean validate) {
        ChannelPipeline pipeline = field_11651.pipeline();
        if (pipeline.get("decompress") == null) pipeline.addAfter("splitter", "decompress", new Decompress());
    }

    /** Sends a packet to the server; the stand-in server takes nothing the client sends. */
    public void method_10752(class_2596<?> packet, class_7648 callbacks) {
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        this.field_11651 = ctx.channel();
    }

    /**
     * Does nothing, where Minecraft disconnects the client when the channel closes.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void channelRead0(ChannelHandlerContext ctx, class_2596<?> packet) {
        ((class_2596<class_634>) packet).method_11054(packetListener);
    }

    private static final class Splitter extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            in.markReaderIndex();
            int length = 0;
            for (int shift = 0; ; shift += 7) {
                if (!in.isReadable()) {
                    in.resetReaderIndex();
                    return;
                }
                byte b = in.readByte();
                length |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) break;
                if (shift >= 14) throw new CorruptedFrameException("length wider than 21 bits");
            }
            if (in.readableBytes() < length) {
                in.resetReaderIndex();
                return;
            }
            out.add(in.readRetainedSlice(length));
        }
    }

    private static final class Decompress extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws DataFormatException {
            int dataLength = class_9129.readVarInt(in);
            if (dataLength == 0) {
                out.add(in.readRetainedSlice(in.readableBytes()));
                return;
            }
            byte[] compressed = new byte[in.readableBytes()];
            in.readBytes(compressed);
            Inflater inflater = new Inflater();
            inflater.setInput(compressed);
            byte[] data = new byte[dataLength];
            inflater.inflate(data);
            inflater.end();
            out.add(Unpooled.wrappedBuffer(data));
        }
    }

    private static final class Decoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            int id = class_9129.readVarInt(in);
            out.add(switch (id) {
                case 0x03 -> new class_2616();
                case 0x13 -> new class_2649(new class_9129(in, null)); // its codecs need no registries
                case 0x28 -> new class_2673();
                case 0x48 -> new class_2726();
                case 0x58 -> new class_2739();
                case 0x70 -> new class_2777();
                default -> (class_2596<class_634>) listener -> {};
            });
            // Drops unread bytes, where Minecraft rejects a packet that leaves bytes unread.
            in.skipBytes(in.readableBytes());
        }
    }
}

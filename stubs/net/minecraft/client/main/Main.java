/*
 * Stand-in for Minecraft 1.21's game main: creates the client (which starts the mods), then reads one
 * command a line from standard input, each one thing the game or its server does. What the mods show
 * the player is printed by the player (class_746.method_7353).
 *
 *   connect NAME | recv HEX [COUNT] | compress N | disconnect
 *   move X Y Z YAW PITCH | pos X Y Z | look YAW PITCH | swing main|off | slot N
 *   block X Y Z ID | break X Y Z | key F1..F12 | tick [N] | wait MS
 */
package net.minecraft.client.main;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.UUID;
import java.util.zip.Deflater;

import net.minecraft.*;

public class Main {
    private static class_310 client;
    private static class_2535 connection;
    private static EmbeddedChannel channel;
    private static int threshold = -1;

    public static void main(String[] args) throws Exception {
        client();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + line + ": " + e);
            }
        }
    }

    public static synchronized class_310 client() {
        if (client == null) client = new class_310();
        return client;
    }

    /** The connection's channel, once connected. */
    public static Channel channel() {
        return channel;
    }

    public static void run(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        class_310 mc = client();
        switch (a[0]) {
            case "connect" -> connect(mc, a[1]);
            case "recv" -> {
                byte[] packet = HexFormat.of().parseHex(a[1]);
                for (int n = a.length > 2 ? Integer.parseInt(a[2]) : 1; n > 0; n--) channel.writeInbound(frame(packet));
            }
            case "compress" -> {
                threshold = Integer.parseInt(a[1]);
                connection.method_10760(threshold, false);
            }
            case "disconnect" -> {
                channel.close();
                mc.field_1724 = null;
                mc.field_1687 = null;
            }
            case "move" -> {
                at(mc.field_1724, a);
                look(mc.field_1724, a[4], a[5]);
                send(new class_2828.class_2830(d(a[1]), d(a[2]), d(a[3]), f(a[4]), f(a[5])));
            }
            case "pos" -> {
                at(mc.field_1724, a);
                send(new class_2828.class_2829(d(a[1]), d(a[2]), d(a[3])));
            }
            case "look" -> {
                look(mc.field_1724, a[1], a[2]);
                send(new class_2828.class_2831(f(a[1]), f(a[2])));
            }
            case "swing" -> send(new class_2879(a[1].equals("off") ? class_1268.field_5810 : class_1268.field_5808));
            case "slot" -> {
                mc.field_1724.method_31548().field_7545 = Integer.parseInt(a[1]);
                send(new class_2868(Integer.parseInt(a[1])));
            }
            case "block" -> mc.field_1687.method_8501(pos(a), class_2248.method_9531(Integer.parseInt(a[4])));
            case "break" -> mc.field_1761.method_2899(pos(a));
            case "key" -> class_304.press(289 + Integer.parseInt(a[1].substring(1))); // GLFW: F1 is 290
            case "tick" -> {
                for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) mc.method_1574();
            }
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            default -> System.out.println("unknown command: " + line);
        }
    }

    /** Joins server NAME: its entry, a world, the player, and the connection's pipeline. */
    private static void connect(class_310 mc, String name) {
        mc.setCurrentServerEntry(new class_642(name));
        mc.field_1687 = new class_638();
        mc.field_1724 = new class_746(1, UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), mc.field_1687);
        mc.field_1761 = new class_636(mc);
        connection = new class_2535(new class_634(mc));
        threshold = -1;
        channel = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) {
                class_2535.method_48311(ch.pipeline(), class_2598.field_11942, false, null);
                ch.pipeline().addLast("packet_handler", connection);
            }
        });
    }

    /** Frames a packet as the server sends it: length prefix; once compressed, the data length and zlib at or over the threshold. */
    private static ByteBuf frame(byte[] packet) {
        ByteBuf data = Unpooled.buffer();
        if (threshold < 0) {
            data.writeBytes(packet);
        } else if (packet.length < threshold) {
            class_9129.writeVarInt(data, 0);
            data.writeBytes(packet);
        } else {
            class_9129.writeVarInt(data, packet.length);
            Deflater deflater = new Deflater();
            deflater.setInput(packet);
            deflater.finish();
            byte[] chunk = new byte[8192];
            while (!deflater.finished()) data.writeBytes(chunk, 0, deflater.deflate(chunk));
            deflater.end();
        }
        ByteBuf frame = Unpooled.buffer();
        class_9129.writeVarInt(frame, data.readableBytes());
        frame.writeBytes(data);
        data.release();
        return frame;
    }

    private static void send(class_2596<?> packet) {
        connection.method_10752(packet, null);
    }

    private static void at(class_746 player, String[] a) {
        player.x = d(a[1]);
        player.y = d(a[2]);
        player.z = d(a[3]);
    }

    private static void look(class_746 player, String yaw, String pitch) {
        player.yaw = f(yaw);
        player.pitch = f(pitch);
    }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static float f(String s) { return Float.parseFloat(s); }
}

/* Stand-in for Minecraft 1.21: HandSwingC2SPacket. */
package net.minecraft;

public class class_2879 implements class_2596<Object> {
    private final class_1268 hand;

    public class_2879(class_1268 hand) {
        this.hand = hand;
    }

    public class_1268 method_12512() {
        return hand;
    }

    @Override
    public void method_11054(Object listener) {} // the stand-in server reads nothing the client sends
}

/* Stand-in for Minecraft 1.21: SharedConstants, the protocol version. */
package net.minecraft;

public class class_155 {
    public static int method_31372() {
        return 767;
    }
}

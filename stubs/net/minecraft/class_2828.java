/* Stand-in for Minecraft 1.21: PlayerMoveC2SPacket; a getter answers its fallback when the packet lacks that field. */
package net.minecraft;

public abstract class class_2828 implements class_2596<Object> {
    protected final double x, y, z;
    protected final float yaw, pitch;
    protected final boolean changePosition, changeLook;

    /**
     * No on-ground flag, which Minecraft's packet carries along with position and rotation.
     */
    protected class_2828(double x, double y, double z, float yaw, float pitch, boolean changePosition, boolean changeLook) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.changePosition = changePosition;
        this.changeLook = changeLook;
    }

    public double method_12269(double current) { return changePosition ? x : current; }
    public double method_12268(double current) { return changePosition ? y : current; }
    public double method_12274(double current) { return changePosition ? z : current; }
    public float method_12271(float current) { return changeLook ? yaw : current; }
    public float method_12270(float current) { return changeLook ? pitch : current; }

    /**
     * Does nothing, unlike Minecraft, which hands the packet to the server's play listener.
     */
    @Override
    public void method_11054(Object listener) {} // the stand-in server reads nothing the client sends

    /** Position and rotation. */
    public static class class_2830 extends class_2828 {
        public class_2830(double x, double y, double z, float yaw, float pitch) {
            super(x, y, z, yaw, pitch, true, true);
        }
    }

    /** Position only. */
    public static class class_2829 extends class_2828 {
        public class_2829(double x, double y, double z) {
            super(x, y, z, 0f, 0f, true, false);
        }
    }

    /** Rotation only. */
    public static class class_2831 extends class_2828 {
        public class_2831(float yaw, float pitch) {
            super(0, 0, 0, yaw, pitch, false, true);
        }
    }
}

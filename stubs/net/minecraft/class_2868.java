/* Stand-in for Minecraft 1.21: UpdateSelectedSlotC2SPacket. */
package net.minecraft;

public class class_2868 implements class_2596<Object> {
    private final int selectedSlot;

    public class_2868(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    public int method_12442() {
        return selectedSlot;
    }

    @Override
    public void method_11054(Object listener) {} // the stand-in server reads nothing the client sends
}

/* Stand-in for Minecraft 1.21: the world event packet (its fields are not read by the stand-in). */
package net.minecraft;

public class class_2673 implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        listener.method_11098(this);
    }
}

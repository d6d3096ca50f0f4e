/* Stand-in for Minecraft 1.21: the entity animation packet (its fields are not read by the stand-in). */
package net.minecraft;

public class class_2616 implements class_2596<class_634> {
    @Override
    public void method_11054(class_634 listener) {
        listener.method_11160(this);
    }
}

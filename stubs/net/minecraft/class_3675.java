/* Stand-in for Minecraft 1.21: InputUtil, with the kinds of input a key binding can name. */
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668 // keyboard key (GLFW key code)
    }
}

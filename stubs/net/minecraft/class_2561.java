/* Stand-in for Minecraft 1.21: Text, a message shown to the player. */
package net.minecraft;

public interface class_2561 {
    /** The text as the player reads it, translated from the mods' en_us lang files. */
    String getString();

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }
}

/* Stand-in for Minecraft 1.21: ServerInfo, a multiplayer server entry. */
package net.minecraft;

public class class_642 {
    public String field_3761;

    public class_642(String name) {
        this.field_3761 = name;
    }
}

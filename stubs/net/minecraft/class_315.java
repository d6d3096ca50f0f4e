/* Stand-in for Minecraft 1.21: GameOptions, with every skin layer shown as the game's default. */
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_315 {
    private final Set<class_1664> enabledPlayerModelParts = EnumSet.allOf(class_1664.class);

    public boolean method_32594(class_1664 part) {
        return enabledPlayerModelParts.contains(part);
    }
}

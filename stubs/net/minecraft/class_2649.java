/* Stand-in for Minecraft 1.21: InventoryS2CPacket: VarInt sync id, VarInt revision, VarInt count, the stacks, the cursor stack. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2649 implements class_2596<class_634> {
    private final int syncId;
    private final List<class_1799> contents = new ArrayList<>();

    public class_2649(class_9129 buf) {
        this.syncId = class_9129.readVarInt(buf.buf);
        class_9129.readVarInt(buf.buf); // revision
        for (int n = class_9129.readVarInt(buf.buf); n > 0; n--) contents.add(class_1799.field_48349.decode(buf));
        class_1799.field_48349.decode(buf); // cursor stack
    }

    public int method_11440() {
        return syncId;
    }

    public List<class_1799> method_11441() {
        return contents;
    }

    @Override
    public void method_11054(class_634 listener) {
        listener.method_11153(this);
    }
}

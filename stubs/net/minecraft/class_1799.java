/*
 * Stand-in for Minecraft 1.21: ItemStack, an item and a count (no components). On the wire: VarInt
 * count, and when above 0 the item's VarInt raw id and two VarInt 0s (no components added or removed).
 */
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1792.byRawId(0), 0);

    public static final class_9139<class_9129, class_1799> field_48349 = new class_9139<>() {
        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                class_9129.writeVarInt(buf.buf, 0);
                return;
            }
            class_9129.writeVarInt(buf.buf, stack.count);
            class_9129.writeVarInt(buf.buf, stack.item.rawId);
            class_9129.writeVarInt(buf.buf, 0);
            class_9129.writeVarInt(buf.buf, 0);
        }

        @Override
        public class_1799 decode(class_9129 buf) {
            int count = class_9129.readVarInt(buf.buf);
            if (count <= 0) return field_8037;
            class_1792 item = class_1792.byRawId(class_9129.readVarInt(buf.buf));
            class_9129.readVarInt(buf.buf);
            class_9129.readVarInt(buf.buf);
            return new class_1799(item, count);
        }
    };

    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1792.byRawId(0) : item;
    }

    public boolean method_7960() {
        return item.rawId == 0 || count <= 0;
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count);
    }

    /** Same item and count. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.count == b.count;
    }
}

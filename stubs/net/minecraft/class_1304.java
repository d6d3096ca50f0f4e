/* Stand-in for Minecraft 1.21: EquipmentSlot. */
package net.minecraft;

public enum class_1304 {
    field_6173, // main hand
    field_6171, // off hand
    field_6166, // feet
    field_6172, // legs
    field_6174, // chest
    field_6169  // head
}

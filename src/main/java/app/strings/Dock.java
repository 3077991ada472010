/*
 * Three docking positions, full, top and bottom, with their entries cached once in declaration
 * order.
 */
package app.strings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Dock {
    FULL,
    TOP,
    BOTTOM;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

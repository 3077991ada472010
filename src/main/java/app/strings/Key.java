/*
 * Lists 42 input identifiers, mixing physical keys, combinations and logical actions, with entries
 * cached in declaration order. Reordering constants changes their ordinal values and the entries
 * order.
 */
package app.strings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Key {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    ENTER,
    ESC,
    SPACE,
    CTRL,
    BACKSPACE,
    V,
    G,
    H,
    F,
    R,
    T,
    K,
    Y,
    J,
    L,
    U,
    N,
    B,
    C,
    X,
    COMMA,
    CTRL_H,
    K1,
    K2,
    SHIFT_1,
    SHIFT_2,
    SHIFT_G,
    F5,
    DIGIT,
    INTERACT,
    POPUP,
    TURN_LEFT,
    TURN_RIGHT,
    ADJUST_UP,
    ADJUST_DOWN,
    TEAM,
    VOICE_TOGGLE,
    CHAT;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

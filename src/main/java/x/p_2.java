package x;

import kotlin.text.StringsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class p_2 {
    private p_2() {
    }

    public static Integer l0(String text) {
        return StringsKt.toIntOrNull(text);
    }

    public static Long m0(String text) {
        return StringsKt.toLongOrNull(text);
    }
}

package x;

import kotlin.text.StringsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class o_2 {
    private o_2() {
    }

    public static Double j0(String text) {
        return StringsKt.toDoubleOrNull(text);
    }
}

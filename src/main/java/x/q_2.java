package x;

import kotlin.text.StringsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class q_2 {
    private q_2() {
    }

    public static String p0(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    public static boolean r0(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}

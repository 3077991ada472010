package x;

import java.util.List;

import kotlin.text.StringsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class i_2 {
    private i_2() {
    }

    public static boolean A0(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static List C0(CharSequence text) {
        return StringsKt.lines(text);
    }

    public static List F0(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static String I0(String text, int count) {
        return StringsKt.take(text, count);
    }

    public static CharSequence J0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean t0(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }
}

package d;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class e_2 {
    private e_2() {
    }

    public static String l0(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }
}

package d;

import java.util.Map;

import kotlin.collections.MapsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class o_2 {
    public static final Map a = MapsKt.emptyMap();

    private o_2() {
    }
}

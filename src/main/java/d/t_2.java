package d;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class t_2 {
    private t_2() {
    }

    public static int k0(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map l0(Pair pair) {
        return MapsKt.mapOf(pair);
    }

    public static Map m0(Pair... pairs) {
        return MapsKt.mapOf(pairs);
    }
}

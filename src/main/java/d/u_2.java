package d;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class u_2 {
    private u_2() {
    }

    public static Set B(Object... items) {
        return SetsKt.setOf(items);
    }
}

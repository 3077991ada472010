package d;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class l_2 {
    private l_2() {
    }

    public static boolean K(List items, Function1 predicate) {
        return CollectionsKt.removeAll(items, predicate);
    }
}

package d;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class g_2 {
    private g_2() {
    }

    public static ArrayList B(Object... items) {
        return CollectionsKt.arrayListOf(items);
    }

    public static List D(Object... items) {
        return CollectionsKt.listOf(items);
    }

    public static ArrayList F(Object... items) {
        return CollectionsKt.arrayListOf(items);
    }
}

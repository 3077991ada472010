package d;

import kotlin.collections.CollectionsKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class h_2 {
    private h_2() {
    }

    public static int I(Iterable items, int fallback) {
        return CollectionsKt.collectionSizeOrDefault(items, fallback);
    }
}

package d;

import kotlin.collections.EmptyList;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class n_2 {
    public static final EmptyList a_3 = EmptyList.INSTANCE;

    private n_2() {
    }
}

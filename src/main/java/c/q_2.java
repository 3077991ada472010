package c;

import kotlin.Unit;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class q_2 {
    public static final Unit b = Unit.INSTANCE;

    private q_2() {
    }
}

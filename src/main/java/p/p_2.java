package p;

import kotlin.jvm.functions.Function2;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public interface p_2 extends Function2 {
    Object d(Object first, Object second);

    @Override
    default Object invoke(Object first, Object second) {
        return d(first, second);
    }
}

package p;

import kotlin.jvm.functions.Function1;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public interface l_2 extends Function1 {
    Object c(Object value);

    @Override
    default Object invoke(Object value) {
        return c(value);
    }
}
